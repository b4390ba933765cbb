/*
 * Runs MigrationUtils.migrate() under Robolectric on preferences and sound rows set up as an older
 * install would leave them. The tests cover a full run from preference version 2, a step that
 * throws, and the bundled-sound re-sync tied to the stored app version code.
 */
package cat.playful.sounds.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cat.playful.sounds.R;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.SoundDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * MigrationUtils.migrate() as SoundsApplication runs it on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationUtilsTest {

    /**
     * Setup writes to, and assertions read from, the same default preferences and sound DAO that
     * migrate() is expected to change.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SoundDao soundDao = DatabaseHelper.getHelper().getDaoSession().getSoundDao();

    @Test
    public void firstVersionPreferencesRunEveryStep() {
        // A first-version preferences file. The test expects its favorite id to become that
        // sound's favorite flag and inFavorites to become last_tab, and the file to end up empty.
        app.getSharedPreferences("cat.example.soundsskeleton", Context.MODE_PRIVATE).edit()
                .putBoolean("hasRunOnce", true).putString("favorites", "meow_1").putBoolean("inFavorites", true).commit();
        // Starting from version 2 runs every step, and the run leaves version 7 stored.
        prefs.edit().putInt("last_preference_version", 2).commit();

        MigrationUtils.migrate();

        assertTrue(soundDao.load("meow_1").getFavorite());
        assertEquals("favorites", prefs.getString("last_tab", null));
        assertTrue(app.getSharedPreferences("cat.example.soundsskeleton", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(prefs.contains("current_playlist"));
        assertEquals(7, prefs.getInt("last_preference_version", 0));
    }

    @Test
    public void failedStepRestoresDefaultPreferences() {
        // Stored under the legacy key with the wrong type, so reading it throws
        prefs.edit().putInt("last_preference_version", 5).putInt("favorites", 3).putBoolean("show_as_list", true).commit();

        MigrationUtils.migrate();

        // The failure shows the corrupted-data toast, drops other stored preferences such as
        // show_as_list, and still records version 7.
        assertEquals(app.getString(R.string.corrupted_data), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("show_as_list"));
        assertEquals(7, prefs.getInt("last_preference_version", 0));
    }

    @Test
    public void bundledSoundsAreResyncedOnlyWhenTheVersionCodeGrows() {
        soundDao.deleteByKey("wild_cat");

        MigrationUtils.migrate();
        // This run leaves the deleted bundled sound missing.
        assertNull(soundDao.load("wild_cat"));

        // Once last_run_app_version is set to 529, the next run is expected to restore the sound.
        prefs.edit().putInt("last_run_app_version", 529).commit();
        MigrationUtils.migrate();
        assertNotNull(soundDao.load("wild_cat"));
    }
}
