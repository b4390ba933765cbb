/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics): there is no Firebase
 * backend here, so recorded exceptions and custom keys go to the log, and only while collection
 * is enabled.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Hands out one lazily created instance; a volatile switch gates exception and custom-key logging,
 * and all three key types share one path.
 */
public final class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
        Log.i(TAG, "Crashlytics collection enabled: " + enabled);
    }

    public void recordException(Throwable throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "Non-fatal exception recorded", throwable);
        }
    }

    public void setCustomKey(String key, String value) {
        logCustomKey(key, value);
    }

    public void setCustomKey(String key, long value) {
        logCustomKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        logCustomKey(key, value);
    }

    private void logCustomKey(String key, Object value) {
        if (collectionEnabled) {
            Log.d(TAG, "Custom key " + key + " = " + value);
        }
    }
}
