// Stand-in for AdMob's com.google.android.gms.ads.MobileAds (play-services-ads is not served
// here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Entry point of the ads library.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /**
     * Returns a new rewarded video ad for the caller.
     */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
