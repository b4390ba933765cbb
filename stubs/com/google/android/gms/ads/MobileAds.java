/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads): there is no ad
 * network here, so initializing only records that it happened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    private static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
        Log.d("AdsStandIn", "Mobile ads initialized for " + context.getPackageName());
    }

    static boolean isInitialized() {
        return initialized;
    }
}
