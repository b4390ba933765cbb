/*
 * Wraps the application's default SharedPreferences with typed getters and setters, and every
 * write is followed by a backup request. Each call fetches the preferences through the application
 * instance and writes with apply, so readers see the value at once while the disk write happens in
 * the background. It then calls scheduleBackup. The string constants are the current keys and tab
 * values shared with the rest of the app.
 */
package cat.playful.sounds.utils;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cat.playful.sounds.SoundsApplication;

public class SharedPreferencesUtils {

    public static final String PREFERENCE_HIDE_IMAGES = "hide_images";
    public static final String PREFERENCE_MAX_VOLUME_ON_START = "max_volume_on_start";
    public static final String PREFERENCE_SHOW_AS_LIST = "show_as_list";
    public static final String PREFERENCE_HAS_RUN_ONCE = "has_run_once";
    public static final String LAST_MAIN_TAB = "last_tab";
    public static final String PREFERENCE_DATA_VERSION = "last_preference_version";
    public static final String PREFERENCE_LAST_RUN_APP_VERSION = "last_run_app_version";
    public static final String TAB_ALL_SOUNDS = "all_sounds";
    public static final String TAB_FAVORITES = "favorites";
    public static final String IS_PREMIUM = "is_premium";

    /**
     * Uses the application singleton, so every method here requires SoundsApplication to be
     * created first.
     */
    private static Context getContext() {
        return SoundsApplication.getInstance();
    }

    public static String getString(String name, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(name, defaultValue);
    }

    public static void setString(String name, String value) {
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        preferencesEditor.putString(name, value);
        // apply updates the in-memory map immediately and persists asynchronously, so a getString
        // called right after sees the new value.
        preferencesEditor.apply();
        scheduleBackup();
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(name, defaultValue);
    }

    public static void setBoolean(String name, boolean value) {
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        preferencesEditor.putBoolean(name, value);
        preferencesEditor.apply();
        scheduleBackup();
    }

    public static void setInt(String name, int value) {
        SharedPreferences.Editor preferencesEditor =
                PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
        preferencesEditor.putInt(name, value);
        preferencesEditor.apply();
        scheduleBackup();
    }

    /**
     * Returns defaultValue when the key is missing; if the key holds a value of another type,
     * SharedPreferences throws ClassCastException.
     */
    public static int getInt(String name, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(name, defaultValue);
    }

    /**
     * Removing a key that is absent changes nothing stored, but a backup is still requested.
     */
    public static void remove(String name) {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().remove(name).apply();
        scheduleBackup();
    }

    /**
     * dataChanged only notifies the system backup service; the backup runs later, and repeated
     * calls before it runs lead to a single backup.
     */
    public static void scheduleBackup() {
        BackupManager bm = new BackupManager(getContext());
        bm.dataChanged();
    }

}
