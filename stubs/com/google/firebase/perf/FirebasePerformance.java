/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase.perf): there is no Firebase
 * backend here and nothing is traced, so only the collection switch is logged.
 */
package com.google.firebase.perf;

import android.util.Log;

public final class FirebasePerformance {

    private static FirebasePerformance instance;

    private FirebasePerformance() {
    }

    public static synchronized FirebasePerformance getInstance() {
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public void setPerformanceCollectionEnabled(boolean enabled) {
        Log.i("FirebasePerformance", "Performance collection enabled: " + enabled);
    }
}
