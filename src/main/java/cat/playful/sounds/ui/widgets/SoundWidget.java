/*
 * Shows a home-screen widget bound to one sound per widget instance, and plays that sound when the
 * widget is tapped. The sound id for each widget is kept in a private SharedPreferences file under
 * a key built from the widget id. updateAppWidget reads that key, loads the Sound row and shows
 * one of three root layouts: loading when no id is saved, error when the id has no row, and the
 * main button otherwise. A tap sends an ACTION_CLICK broadcast back to this provider, and
 * onReceive plays the sound, counts the play and logs it. saveSoundIdPreference must run before an
 * update for the main layout to appear, and onDeleted removes each widget's key.
 */
package cat.playful.sounds.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

public class SoundWidget extends AppWidgetProvider {

    /**
     * Used both as the action of the click PendingIntent and as the value onReceive matches, so
     * both sides must keep the same string.
     */
    private static final String ACTION_CLICK = "click";
    private static final String PREFS_NAME = "widgets_sound";
    private static final String PREF_PREFIX_KEY = "appwidget_";
    private static final String PREF_ATTR_SOUND_ID = "_sound_id";
    private static final String EXTRA_APPWIDGETID = "appWidgetId";
    private static final String EXTRA_SOUND = "sound";

    /**
     * Rebuilds the whole RemoteViews on every call and pushes it, so no state from an earlier
     * update carries over. Exactly one of the three root layouts is left visible in each branch.
     */
    static public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String soundId = loadSoundIdPreference(context, appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sound);

        if (soundId != null) {
            // A lookup by primary key gives null when the saved id no longer has a row, which
            // sends control to the error branch below.
            Sound sound = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(soundId);

            if (sound != null) {
                views.setViewVisibility(R.id.widget_root_loading_layout, View.GONE);
                views.setViewVisibility(R.id.widget_root_main_layout, View.VISIBLE);
                views.setViewVisibility(R.id.widget_root_error_layout, View.GONE);

                views.setTextViewText(R.id.widget_sound_button_text, context.getString(sound.getStringResourceId()));
                views.setImageViewResource(R.id.widget_sound_button_image, sound.getImageResourceId());
                // The tap carries the Sound as an extra; onReceive reloads its current row by id.
                views.setOnClickPendingIntent(R.id.widget_root_main_layout, getPendingSelfIntent(context, ACTION_CLICK, appWidgetId, sound));

                // With hide_images on, only the circled image is swapped for the placeholder; the
                // text and the button image set above still come from the sound.
                if (SharedPreferencesUtils.getBoolean("hide_images", false))
                    UiUtils.setCircledImageForRemoteImageView(context, views, R.drawable.placeholder_image);
                else
                    UiUtils.setCircledImageForRemoteImageView(context, views, sound.getImageResourceId());
                UiUtils.setBackgroundColorForRemoteImageViewBorder(context, views, sound);
            } else {
                // The saved id points at no row, so no click handler is attached and taps do
                // nothing.
                views.setViewVisibility(R.id.widget_root_loading_layout, View.GONE);
                views.setViewVisibility(R.id.widget_root_main_layout, View.GONE);
                views.setViewVisibility(R.id.widget_root_error_layout, View.VISIBLE);
            }
        } else {
            // No id is saved yet for this widget, for example right after placement and before the
            // choice is stored.
            views.setViewVisibility(R.id.widget_root_loading_layout, View.VISIBLE);
            views.setViewVisibility(R.id.widget_root_main_layout, View.GONE);
            views.setViewVisibility(R.id.widget_root_error_layout, View.GONE);
        }

        // Replaces the widget's whole view with the one built here.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id is rendered independently; an empty array changes nothing.
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // One remove_widget event is logged per id, so removing three widgets in one call logs
        // three events.
        for (int appWidgetId : appWidgetIds) {
            // When the user deletes the widget, delete the preference associated with it.
            deletePreferences(context, appWidgetId);
            AnalyticsHelper.trackEvent(AnalyticsHelper.ACTION_REMOVE_WIDGET);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call runs first so that the standard widget broadcasts still reach
        // onUpdate and onDeleted; only then is the click action checked.
        super.onReceive(context, intent);

        if (ACTION_CLICK.equals(intent.getAction())) {
            // The extra holds the Sound's fields as they were at the last widget update, for
            // example an older play count, so only its id is used.
            Sound sound = (Sound) intent.getSerializableExtra(EXTRA_SOUND);
            playSound(DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(sound.getId()));
        }
    }

    /**
     * Plays first, then bumps and stores the count, then logs the event with the widget as its
     * source.
     */
    private void playSound(Sound sound) {
        SoundsPlayer.playSound(sound);
        // The play count is raised on the Sound's current row, and update writes it back.
        sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);

        AnalyticsHelper.trackEvent(AnalyticsHelper.ACTION_PLAY_SOUND, AnalyticsHelper.PARAM_ID, sound.getId(), AnalyticsHelper.PARAM_SOURCE, AnalyticsHelper.VALUE_SOURCE_WIDGET);
    }

    /**
     * Using the widget id as the request code keeps each widget's PendingIntent separate. Intents
     * differing only in extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT
     * would overwrite one widget's sound with another's. FLAG_IMMUTABLE stops the sender from
     * filling in the intent.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId, Sound sound) {
        Intent intent = new Intent(context, SoundWidget.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_APPWIDGETID, appWidgetId);
        intent.putExtra(EXTRA_SOUND, sound);
        return PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * For widget 42 the key is "appwidget_42_sound_id". The write is
     * asynchronous.
     */
    public static void saveSoundIdPreference(Context context, int appWidgetId, String soundId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.putString(PREF_PREFIX_KEY + appWidgetId + PREF_ATTR_SOUND_ID, soundId);
        prefs.apply();
    }

    /**
     * Returns null when nothing is saved for this widget, which updateAppWidget shows as the
     * loading layout.
     */
    private static String loadSoundIdPreference(Context context, int appWidgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX_KEY + appWidgetId + PREF_ATTR_SOUND_ID, null);
    }

    /**
     * Builds the same key as save and load. Like the save, the removal is applied asynchronously.
     */
    private static void deletePreferences(Context context, int appWidgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        prefs.remove(PREF_PREFIX_KEY + appWidgetId + PREF_ATTR_SOUND_ID);
        prefs.apply();
    }
}
