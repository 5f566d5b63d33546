// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardedVideoAdListener
// (play-services-ads is not served here).
package com.google.android.gms.ads.reward;

/**
 * Receives a rewarded video's events.
 */
public interface RewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoCompleted();
}
