/*
 * Stand-in for the Google Mobile Ads SDK's AdView: a plain view with no ad network behind it.
 * Each load finds no ad and reports so to the listener later on the main thread, as the real
 * view does; a destroyed view reports nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdsStandIn", "Ad requested for " + adUnitId + " (" + adSize.getWidth() + "x" + adSize.getHeight()
                + " dp, ads initialized: " + MobileAds.isInitialized() + ")");
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL, "No ad network: no ad to show"));
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
