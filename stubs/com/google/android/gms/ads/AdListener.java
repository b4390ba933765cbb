/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an AdView reports its loads
 * to.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
