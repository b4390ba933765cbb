/*
 * Drives the settings screen under Robolectric and checks the saved preferences and their effect
 * on other screens. The first test starts MainActivity and stops it. It then flips three switches
 * on a SettingsActivity, checks the stored booleans and a fresh screen's switches, and restarts
 * the main screen to see its list layout change. The second test checks the privacy row through
 * log output and the language row through the intent it starts.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SettingsActivity;
import cat.playful.sounds.ui.components.GridAutofitLayoutManager;
import cat.playful.sounds.ui.fragments.AllSoundsFragment;
import cat.playful.sounds.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesAreSavedAndShowAsListTurnsTheMainGridIntoAListOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs posted main-thread work before the layout manager is read; with show_as_list unset
        // the list starts as the grid manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allSoundsList(main.get()).getLayoutManager() instanceof GridAutofitLayoutManager);
        // The activity is paused and stopped but not destroyed, so it can be restarted later and
        // pick up the changed setting.
        main.pause().stop();

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity screen = settings.get();
        // Clicking the whole row, not the switch itself, is enough to toggle and save the setting.
        screen.findViewById(R.id.settings_max_volume_on_start_layout).performClick();
        screen.findViewById(R.id.settings_show_as_list_layout).performClick();
        // The hide-images row is hidden on purpose; its switch still saves
        assertEquals(View.GONE, screen.findViewById(R.id.settings_show_images_layout).getVisibility());
        ((SwitchCompat) screen.findViewById(R.id.settings_hide_images_switch)).toggle();
        // Each key is read with a false default, so a true result can only come from the clicks
        // and toggle above.
        assertTrue(SharedPreferencesUtils.getBoolean("max_volume_on_start", false));
        assertTrue(SharedPreferencesUtils.getBoolean("show_as_list", false));
        assertTrue(SharedPreferencesUtils.getBoolean("hide_images", false));
        settings.pause().stop().destroy();

        // A new settings screen shows the saved values
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.settings_max_volume_on_start_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.settings_hide_images_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.settings_show_as_list_switch)).isChecked());

        // Restart and resume bring the same MainActivity back, as returning from settings would,
        // and the list must change without a new activity.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The exact class is compared rather than using instanceof, so a subclass of
        // LinearLayoutManager, such as a grid manager, would fail here.
        assertEquals(LinearLayoutManager.class, allSoundsList(main.get()).getLayoutManager().getClass());
    }

    @Test
    public void privacyRowReappliesThePrivacySettingsAndLanguageRowOpensTheSystemPage() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Clearing the log first means only messages caused by the click below can satisfy the
        // check.
        ShadowLog.clear();
        screen.findViewById(R.id.settings_privacy_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No consent was given, so the form's callback turns analytics collection off
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("Analytics collection enabled: false")));

        // Robolectric runs API 35, so the interface section shows
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settings_interface_title).getVisibility());
        screen.findViewById(R.id.settings_language_layout).performClick();
        // getNextStartedActivity returns the intent the click started without launching anything,
        // or null when nothing was started.
        Intent language = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_LOCALE_SETTINGS, language.getAction());
        // The data is this app's own package URI, so the locale page opens for this app.
        assertEquals("package:cat.playful.sounds", language.getData().toString());
        assertFalse(screen.isFinishing());
    }

    /**
     * Finds the All sounds list: the main container holds a fragment whose child fragments are the
     * tab pages, and the AllSoundsFragment page owns the recycler view.
     */
    private static RecyclerView allSoundsList(MainActivity activity) {
        Fragment mainFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment page : mainFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof AllSoundsFragment) {
                return page.requireView().findViewById(R.id.sounds_recycler_view);
            }
        }
        // Reached when no child page is an AllSoundsFragment, which fails the test with a clear
        // message instead of returning a null list.
        throw new AssertionError("The All sounds tab is missing");
    }
}
