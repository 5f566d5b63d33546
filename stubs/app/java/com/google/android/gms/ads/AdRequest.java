// Stand-in for AdMob's com.google.android.gms.ads.AdRequest (play-services-ads is not served
// here). It carries nothing: no ad is ever requested from a network.
package com.google.android.gms.ads;

/**
 * An ad request, built with {@link Builder}.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an {@link AdRequest}.
     */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
