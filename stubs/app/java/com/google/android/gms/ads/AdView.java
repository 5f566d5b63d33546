// Stand-in for AdMob's com.google.android.gms.ads.AdView (play-services-ads is not served here).
// It shows a plain grey placeholder box instead of an ad and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner ad view: loadAd shows a grey box with the word "Ad", sized to the AdSize, then posts
 * onAdLoaded on the main looper.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id only names the ad slot; the placeholder needs none.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        TextView box = new TextView(getContext());
        box.setText("Ad");
        box.setTextColor(Color.DKGRAY);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        removeAllViews();
        addView(box, new LayoutParams((int) (adSize.getWidth() * density),
                (int) (adSize.getHeight() * density), Gravity.CENTER));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdLoaded();
            }
        });
    }

    /**
     * Releases the placeholder box.
     */
    public void destroy() {
        removeAllViews();
    }
}
