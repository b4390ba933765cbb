/*
 * Wraps Firebase Analytics for events, screen views and user properties, and holds the event,
 * parameter, value and screen-name strings used when calling it. getTracker creates a single
 * FirebaseAnalytics instance lazily and sets the package-name user property on that first call.
 * trackEvent turns alternating key/value arguments into a Bundle. trackEnterView logs a
 * screen_view and keeps the last two screens in static fields, so that trackPreviousView can log
 * the earlier screen again when the user goes back. Each entered screen is also copied to
 * Crashlytics as a custom key.
 */
package cat.playful.sounds.utils;

import android.app.Activity;
import android.os.Bundle;

import cat.playful.sounds.SoundsApplication;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    /**
     * The PROPERTY_ names serve both as SharedPreferences keys read in the property methods and as
     * the user-property names sent.
     */
    public static final String PROPERTY_SHOW_AS_LIST = "show_as_list";
    public static final String PROPERTY_MAX_VOLUME_ON_START = "max_volume_on_start";
    public static final String PROPERTY_HIDE_IMAGES = "hide_images";
    public static final String PROPERTY_APP_PACKAGE_NAME = "app_package_name";

    private static final String TAG = "GoogleAnalyticsHelper";
    /**
     * Null until the first getTracker call, then reused for every call that goes through
     * getTracker.
     */
    private static FirebaseAnalytics tracker;

    /**
     * Together with previousView, forms a one-step screen history that trackEnterView shifts on
     * each call.
     */
    private static String currentView;
    private static String previousView;

    // Error screen actions
    public static final String ACTION_RESTART_FROM_ERROR = "restart_from_error_screen";

    // Launch error screen actions
    public static final String ACTION_LAUNCH_ERROR_SCREEN = "launch_error_screen";

    // Easter egg actions
    public static final String ACTION_EASTER_EGG = "easter_egg";

    // Email point actions
    public static final String ACTION_SEND_SUGGESTION = "send_email";

    // Widget actions
    public static final String ACTION_ADD_WIDGET = "add_widget";
    public static final String ACTION_REMOVE_WIDGET = "remove_widget";

    // Playlist actions
    public static final String ACTION_PLAY_PLAYLIST = "play_playlist";
    public static final String ACTION_SHARE_PLAYLIST = "share_playlist";
    public static final String ACTION_ADD_TO_PLAYLIST = "add_to_playlist";
    public static final String ACTION_CLEAR_PLAYLIST = "clear_playlist";
    public static final String PARAM_PLAYLIST_SIZE = "playlist_size";

    // Sound actions
    public static final String ACTION_PLAY_SOUND = "play_sound";
    public static final String ACTION_STOP_SOUND = "stop_playing";
    public static final String ACTION_SHARE_SOUND = "share_sound";
    public static final String ACTION_SHARE_SOUND_AS_URL = "share_sound_as_url";
    public static final String ACTION_ADD_FAVORITE = "add_to_favorites";
    public static final String ACTION_REMOVE_FAVORITE = "remove_from_favorites";
    public static final String ACTION_SET_RINGTONE = "set_as_ringtone";
    public static final String ACTION_SET_ALARM = "set_as_alarm";
    public static final String ACTION_SET_NOTIFICATION = "set_as_notification";
    public static final String ACTION_SET_CONTACT = "set_as_contact_ringtone";

    // Tabs action
    public static final String TAB_FAVORITES = "Favorites tab";
    public static final String TAB_ALL_SOUNDS = "All sounds tab";

    public static final String PARAM_SOURCE = "source";
    public static final String VALUE_SOURCE_POPULAR = "popular";
    public static final String VALUE_SOURCE_FAVORITES = "favorites";
    public static final String VALUE_SOURCE_ALL_SOUNDS = "all_sounds";
    public static final String VALUE_SOURCE_RANDOM = "random";
    public static final String VALUE_SOURCE_PRANK_MODE = "prank_mode";
    public static final String VALUE_SOURCE_WIDGET = "widget";
    public static final String VALUE_SOURCE_PLAYLIST = "playlist";

    public static final String PARAM_ID = "id";
    public static final String PARAM_DELAY = "delay";
    public static final String PARAM_ONE_TIME = "one_time";

    public static final String PARAM_HIDE_SCREEN = "hide_screen";
    public static final String VALUE_YES = "yes";
    public static final String VALUE_NO = "no";

    // Prank mode actions
    public static final String ACTION_ENTER_PRANK_MODE = "enter_prank_mode";

    // URL screen actions
    public static final String ACTION_SEARCH_SOUND = "search_sound";
    public static final String PARAM_SEARCH_TYPE = "search_type";
    public static final String VALUE_SEARCH_TYPE_FROM_MAIN = "main_screen";
    public static final String VALUE_SEARCH_TYPE_FROM_SELECT_FOR_WIDGET = "widget_screen";

    // Menu buttons
    public static final String ACTION_SHARE_APP = "share_app";
    public static final String ACTION_VISIT_PRIVACY_POLICY = "view_privacy_policy";
    public static final String VALUE_SOURCE_VIEW_PRIVACY_POLICY_HELP = "help";
    public static final String ACTION_VISIT_DEVELOPER_WEBPAGE = "visit_developer_website";
    public static final String ACTION_VISIT_THIRD_PARTY_LIBRARY_WEBSITE = "visit_third_party_library";
    public static final String VALUE_SOURCE_SEND_EMAIL_HELP = "help";

    // Screen names
    public static final String SCREEN_HELP = "Help";

    public static final String SCREEN_MAIN_SCREEN = "Main screen - ";
    public static final String SCREEN_POPULAR_SOUNDS = "Popular sounds screen";
    public static final String SCREEN_URL_SCREEN = "Sound URL screen";
    public static final String SCREEN_PRANK_MODE_DIALOG = "Prank mode setup dialog screen";
    public static final String SCREEN_PRANK_MODE = "Prank mode screen";
    public static final String SCREEN_VIDEO_SCREEN = "Video screen";
    public static final String SCREEN_DONATE = "Donate dialog screen";
    public static final String SCREEN_ERROR = "Error screen";
    public static final String SCREEN_SELECT_FOR_WIDGET_MAIN_SCREEN = "Widget screen - ";
    public static final String SCREEN_PLAYLIST = "Playlist screen";
    public static final String SCREEN_SETTINGS = "Settings screen";
    public static final String SCREEN_ABOUT = "About screen";
    public static final String SCREEN_LICENSES = "Third-party libraries";
    public static final String SCREEN_LEGAL_INFORMATION = "Legal information";

    /**
     * Only the first call creates the instance and sets the package-name property; later calls
     * return the cached one.
     */
    private static FirebaseAnalytics getTracker() {
        if (tracker == null) {
            tracker = FirebaseAnalytics.getInstance(SoundsApplication.getInstance());
            tracker.setUserProperty(PROPERTY_APP_PACKAGE_NAME, SoundsApplication.getInstance().getPackageName());
        }

        return tracker;
    }

    public static void trackEvent(String action, Object... parameters) {
        // The arguments must come in key/value pairs, so an odd count throws. For example,
        // (PARAM_ID, "x", PARAM_SOURCE) has length 3 and is rejected, while no extra arguments
        // gives an empty array that passes.
        if (parameters != null && parameters.length % 2 != 0) {
            throw new RuntimeException("Bad call to trackEvent, parameters must be even (param, value, param, value...)");
        }

        Bundle bundle = new Bundle();

        if (parameters != null) {
            // For example, trackEvent(ACTION_PLAY_SOUND, PARAM_ID, "abc", PARAM_SOURCE,
            // VALUE_SOURCE_WIDGET) yields the bundle {id="abc", source="widget"} under the event
            // name "play_sound".
            for (int i = 0; i < parameters.length; i += 2) {
                // A String value is stored as a string. Any other value is cast to Integer, so a
                // Long fails the cast and a null value fails on unboxing. Keys must be Strings.
                if (parameters[i + 1] instanceof String) {
                    bundle.putString((String) parameters[i], (String) parameters[i + 1]);
                } else {
                    int val = (Integer) parameters[i + 1];
                    bundle.putInt((String) parameters[i], val);
                }
            }
        }

        getTracker().logEvent(action, bundle);
    }

    /**
     * Moves the current screen into previousView before recording the new one. Entering A and then
     * B leaves previous=A and current=B.
     */
    public static void trackEnterView(Activity activity, String screen) {
        previousView = currentView;
        currentView = screen;

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
        // The screen class is the activity's class name relative to the app package.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());
        getTracker().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // Keeps the latest screen name on later crash reports.
        CrashlyticsUtils.setString("last_viewed_screen", screen);
    }

    /**
     * Clearing currentView first makes the re-entry store null as previousView. With previous=A
     * and current=B, a call logs A and leaves previous=null and current=A, so a second call logs
     * nothing.
     */
    public static void trackPreviousView(Activity activity) {
        currentView = null;
        if (previousView != null)
            trackEnterView(activity, previousView);
    }

    public static void trackUserPropertiesToFirebase() {
        // Gets the instance directly rather than through getTracker, so this call does not cache
        // the instance or set the package-name property.
        FirebaseAnalytics tracker = FirebaseAnalytics.getInstance(SoundsApplication.getInstance());
        // Each preference is read with a default of false and sent as the string "true" or
        // "false".
        tracker.setUserProperty(PROPERTY_SHOW_AS_LIST, String.valueOf(SharedPreferencesUtils.getBoolean(PROPERTY_SHOW_AS_LIST, false)));
        tracker.setUserProperty(PROPERTY_MAX_VOLUME_ON_START, String.valueOf(SharedPreferencesUtils.getBoolean(PROPERTY_MAX_VOLUME_ON_START, false)));
        tracker.setUserProperty(PROPERTY_HIDE_IMAGES, String.valueOf(SharedPreferencesUtils.getBoolean(PROPERTY_HIDE_IMAGES, false)));
    }

    /**
     * Goes through getTracker, so the first property write also creates the tracker.
     */
    public static void setProperty(String name, String value) {
        getTracker().setUserProperty(name, value);
    }

    // Sends the user preferences as properties, only with analytics consent.
    public static void trackProperties() {
        // When consent is missing, no property is sent at all.
        if (ConsentUtils.hasAnalyticsConsent()) {
            setProperty(PROPERTY_SHOW_AS_LIST, String.valueOf(SharedPreferencesUtils.getBoolean(PROPERTY_SHOW_AS_LIST, false)));
            setProperty(PROPERTY_MAX_VOLUME_ON_START, String.valueOf(SharedPreferencesUtils.getBoolean(PROPERTY_MAX_VOLUME_ON_START, false)));
            setProperty(PROPERTY_HIDE_IMAGES, String.valueOf(SharedPreferencesUtils.getBoolean(PROPERTY_HIDE_IMAGES, false)));
        }
    }
}
