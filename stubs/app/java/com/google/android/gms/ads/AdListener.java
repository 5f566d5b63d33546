// Stand-in for AdMob's com.google.android.gms.ads.AdListener (play-services-ads is not served
// here).
package com.google.android.gms.ads;

/**
 * Receives an ad's events; each does nothing unless overridden. The stand-in ads post them on the
 * main looper.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
