// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardItem (play-services-ads is not
// served here).
package com.google.android.gms.ads.reward;

/**
 * The reward a watched video grants: its type (e.g. "MB") and amount.
 */
public interface RewardItem {

    String getType();

    int getAmount();
}
