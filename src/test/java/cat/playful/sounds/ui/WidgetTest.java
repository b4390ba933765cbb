/*
 * Follows one home-screen widget through its life. It is created unconfigured, configured by
 * picking a sound in SelectForWidgetActivity, and tapped to play. It is then tapped again from a
 * parcelled intent after the sound changed in the app, and finally deleted. Two pieces of state
 * link these steps: the sound row in the database, read through the DAO, and the widget's sound id
 * in the widgets_sound shared preferences, which deletion must remove.
 */
package cat.playful.sounds.ui;

import static cat.playful.sounds.ui.Screens.idle;
import static cat.playful.sounds.ui.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.widgets.SoundWidget;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The home-screen widget, from its configure screen to its deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Before
    public void setUp() {
        // Gives media a 1000 ms duration so the playback a tap starts is still running when
        // checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        SoundsPlayer.stopPlaying();
    }

    @Test
    public void configureScreenPicksTheSoundTheWidgetShowsAndPlaysAndDeletingDropsIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(SoundWidget.class, R.layout.widget_sound);
        // Before configuration the widget shows its loading layout.
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.widget_root_loading_layout).getVisibility());

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The configure intent carries the widget id, which the activity must hand back in its
        // result.
        SelectForWidgetActivity activity = Robolectric.buildActivity(SelectForWidgetActivity.class, configure).setup().get();
        idle();
        row(activity, "Kitten 8").performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        View widget = widgets.getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_root_main_layout).getVisibility());
        assertEquals("Kitten 8", ((TextView) widget.findViewById(R.id.widget_sound_button_text)).getText().toString());
        // On a device, a tap delivers a parcelled copy of the intent made when the widget was drawn
        Intent drawn = shadowOf(PendingIntent.getBroadcast(app, widgetId, new Intent(app, SoundWidget.class).setAction("click"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE)).getSavedIntent();
        // Serialises the click intent as it stood when the widget was drawn, so whatever it
        // carries stays frozen at that moment for the replay below.
        Parcel parcel = Parcel.obtain();
        drawn.writeToParcel(parcel, 0);
        widget.findViewById(R.id.widget_root_main_layout).performClick();
        idle();
        assertTrue(SoundsPlayer.isPlaying());
        SoundDao sounds = DatabaseHelper.getHelper().getDaoSession().getSoundDao();
        // The tap counts one play.
        assertEquals(1, sounds.load("kitten_8").getNumberOfPlays());

        // Hearted and played in the app, then tapped on the widget again
        Sound inApp = sounds.load("kitten_8");
        inApp.setFavorite(true);
        // Saves the favourite and one more play to the database, raising the count to 2, while the
        // parcelled intent still holds its draw-time contents.
        inApp.setNumberOfPlays(inApp.getNumberOfPlays() + 1);
        sounds.update(inApp);
        parcel.setDataPosition(0);
        // Replays the stale intent; the assertions need the widget to update the database copy
        // rather than the intent's copy, so the favourite survives and the count goes from 2 to 3.
        new SoundWidget().onReceive(app, Intent.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        assertTrue(sounds.load("kitten_8").getFavorite());
        assertEquals(3, sounds.load("kitten_8").getNumberOfPlays());

        // Deleting the widget through the broadcast must remove its stored key, appwidget_
        // followed by the id and _sound_id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, app, SoundWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        idle();
        assertFalse(app.getSharedPreferences("widgets_sound", Context.MODE_PRIVATE).contains("appwidget_" + widgetId + "_sound_id"));
    }
}
