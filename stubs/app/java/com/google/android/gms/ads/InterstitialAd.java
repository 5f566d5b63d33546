// Stand-in for AdMob's com.google.android.gms.ads.InterstitialAd (play-services-ads is not served
// here). Loads always succeed and show() opens and closes at once; nothing is fetched or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. Its events are posted to the listener on the main looper.
 */
public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id only names the ad slot; the stand-in needs none.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Starts loading: isLoading() is true until the posted onAdLoaded, then isLoaded() is true. A
     * request while one is loading is ignored.
     */
    public void loadAd(AdRequest adRequest) {
        if (loading) {
            return;
        }
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Uses up the loaded ad and posts onAdClosed: the ad opens and closes at once.
     */
    public void show() {
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdClosed();
            }
        });
    }
}
