/*
 * Thin static wrappers over FirebaseCrashlytics that attach custom keys to crash reports and
 * record handled exceptions. trackCustomKeys stores the installed Google Play services APK version
 * as a string key. Every call fetches the shared Crashlytics instance rather than keeping a field.
 */
package cat.playful.sounds.utils;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtils {

    public static void trackCustomKeys(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // The version number is stored as its decimal string.
        String playServicesVersion = String.valueOf(googleApiAvailability.getApkVersion(context));

        setString("play_services_version", playServicesVersion);
    }

    public static void logException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public static void setString(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setLong(String key, long value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setBool(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
