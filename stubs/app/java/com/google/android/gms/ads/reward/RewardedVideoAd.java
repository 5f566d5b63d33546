// Stand-in for AdMob's com.google.android.gms.ads.reward.RewardedVideoAd (play-services-ads is not
// served here). Loads always succeed and show() plays no video: it runs the whole watched-video
// sequence and grants 100 "MB".
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A rewarded video ad. Its events are posted to the listener on the main looper.
 */
public final class RewardedVideoAd {

    private static final long CLOSE_DELAY_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Uses up the loaded video and posts opened, started, completed, rewarded (100 "MB"), then closed
     * three seconds later.
     */
    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "MB";
                    }

                    @Override
                    public int getAmount() {
                        return 100;
                    }
                });
            }
        });
        // The viewer closes the ad a few seconds after the reward, as after a real video's end card.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoAdClosed();
            }
        }, CLOSE_DELAY_MS);
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
