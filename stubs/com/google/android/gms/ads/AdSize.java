/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: the anchored adaptive banner size for a width,
 * as documented for adaptive banners (the 320x50 ratio, at least 50 dp high and at most 90 dp or
 * 15% of the screen height).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenHeight = Math.round(displayMetrics.heightPixels / displayMetrics.density);
        int maxHeight = Math.min(90, screenHeight * 15 / 100);
        int height = Math.max(50, Math.min(maxHeight, Math.round(width * 50 / 320f)));
        return new AdSize(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
