// Stand-in for AdMob's com.google.android.gms.ads.AdSize (play-services-ads is not served here).
package com.google.android.gms.ads;

/**
 * The size of a banner ad in dp.
 */
public final class AdSize {

    /** The 300x250 dp medium rectangle. */
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
