/*
 * Brings stored data up to date on launch in two independent passes, both run by migrate. The
 * first pass compares a stored preference data version with LATEST_PREFERENCE_VERSION and runs
 * each step from that version onward, in order. These steps move legacy preference keys into
 * current keys and move legacy favorite and playlist strings into greenDAO tables; if any step
 * throws, all default preferences are cleared instead. The second pass compares the last run app
 * version code with the installed one and, when it grew, merges the bundled sounds.json asset into
 * the sound table in one database transaction. All preference access goes through
 * SharedPreferencesUtils and all database access through the DatabaseHelper DAO session.
 */
package cat.playful.sounds.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;

public class MigrationUtils {

    private static final String LEGACY_PREFERENCES_FAVS = "favorites";
    private static final String LEGACY_PREFERENCES_LANGUAGE = "language";
    private static final String LEGACY_PREFERENCES_DONT_SHOW_COLOR_BUTTONS = "dont_show_color_buttons";
    private static final String LEGACY_PREFERENCES_SET_SOUND_TO_MAX = "set_sound_to_max";
    private static final String LEGACY_PREFERENCES_CURRENT_PLAYLIST = "current_playlist";
    private static final String LEGACY_PREFERENCES_STORED_PLAYLISTS = "stored_playlists";
    private static final String LEGACY_PREFERENCES_PRIVACY_CRASHLYTICS_ENABLED = "privacy_crashlytics_enabled";
    private static final String LEGACY_PREFERENCES_PRIVACY_ANALYTICS_ENABLED = "privacy_analytics_enabled";
    private static final String LEGACY_PREFERENCES_PRIVACY_PERFORMANCE_ENABLED = "privacy_performance_enabled";
    private static final String LEGACY_PREFERENCES_HAS_RUN_WALKTHROUGH = "has_run_walkthrough";
    /**
     * Name of the separate SharedPreferences file used by the v1 layout, not a key inside the
     * default preferences; the other LEGACY_ keys live in the default file.
     */
    private static final String LEGACY_V1_PREFERENCES_KEY = "cat.example.soundsskeleton";
    private static final String LEGACY_V1_PREFERENCES_HAS_RUN_ONCE = "hasRunOnce";
    private static final String LEGACY_V1_PREFERENCES_IN_FAVS = "inFavorites";
    /**
     * Used to split both the legacy favorites string and the legacy current playlist string, for
     * example "a;b" holds two ids.
     */
    private static final String LEGACY_FAVORITES_SEPARATOR = ";";
    /**
     * Must equal the version reached by the last step in migrate, because it is written as the
     * stored version after the steps run, whether or not a step exists for it.
     */
    private static final int LATEST_PREFERENCE_VERSION = 7;

    @SuppressWarnings("deprecation")
    public static void migrate() {
        Chrono c = new Chrono();
        // Shared preference version for migrations
        int lastPreferenceVersion = SharedPreferencesUtils.getInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, 0);
        // A stored version of 0 means the key was never written, so there is no legacy data to
        // convert and every step is skipped.
        if(lastPreferenceVersion == 0) {
            // This is the first run, so just set the last version to the latest one.
            SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, LATEST_PREFERENCE_VERSION);
            SharedPreferencesUtils.scheduleBackup();
        } else if(lastPreferenceVersion < LATEST_PREFERENCE_VERSION) {
            try {
                // These checks are independent ifs, not else-ifs, so the steps chain: a stored
                // version of 4 runs the V4toV5, V5toV6 and V6toV7 steps in that order, each
                // relying on keys left by the step before.
                if (lastPreferenceVersion < 3) {
                    migrateUpToV3();
                }
                if (lastPreferenceVersion < 4) {
                    migrateFromV3toV4();
                }
                if (lastPreferenceVersion < 5) {
                    migrateFromV4toV5();
                }
                if (lastPreferenceVersion < 6) {
                    migrateFromV5toV6();
                }
                if (lastPreferenceVersion < 7) {
                    migrateFromV6toV7();
                }
            } catch (Exception e) {
                // The reset below wipes the whole default file, including
                // PREFERENCE_LAST_RUN_APP_VERSION, so the bundled-data pass then reads 0 and runs
                // with firstRun true.
                Log.e("MigrationUtils", "Exception migrating! ", e);
                // Data may have been corrupted, reset all preferences to their defaults.
                restoreToDefaults();
                Toast.makeText(SoundsApplication.getInstance(), R.string.corrupted_data, Toast.LENGTH_LONG).show();
            }
            // Written both after success and after a reset, so a failing step is not retried on
            // the next launch.
            SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_DATA_VERSION, LATEST_PREFERENCE_VERSION);
            SharedPreferencesUtils.scheduleBackup();
        }

        // We want to run code on each update that changes what is in sounds.json.
        // PREFERENCE_LAST_RUN_APP_VERSION is only saved when the app version grows, so using it here
        // to only run the update code on each update.
        int versionCode;
        try {
            // versionCode is the integer build number from the manifest; this field is deprecated
            // on newer Android versions, which the suppression on migrate covers.
            versionCode = SoundsApplication.getInstance().getPackageManager()
                    .getPackageInfo(SoundsApplication.getInstance().getPackageName(), 0)
                    .versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            // Should never happen.
            throw new RuntimeException(e);
        }
        int lastRunVersion = SharedPreferencesUtils.getInt(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION, 0);
        // Example: stored 0 and installed 42 runs the merge with firstRun true; stored 41 and
        // installed 42 runs it with firstRun false; stored 42, or any higher stored value, skips
        // it.
        if(lastRunVersion < versionCode) {
            updateDataWithBundledJson(lastRunVersion == 0 /* firstRun */);
            // Saved only after the merge returns; the merge throws on any failure, so a failed
            // merge leaves the old value and the merge is attempted again on the next launch.
            SharedPreferencesUtils.setInt(SharedPreferencesUtils.PREFERENCE_LAST_RUN_APP_VERSION, versionCode);
        }
        c.print("MigrationUtils.migrate");
    }

    @SuppressWarnings("deprecation")
    private static void migrateUpToV3() {
        // Copy the legacy v1 preferences into the default preferences
        SharedPreferences prefs = SoundsApplication.getInstance().getSharedPreferences(LEGACY_V1_PREFERENCES_KEY, Context.MODE_PRIVATE);

        // Copies data only if the v1 file's has-run-once flag is true; otherwise nothing is
        // written. The favorites string keeps its key but moves into the default file, and the v1
        // inFavorites flag picks the last tab: true gives TAB_FAVORITES, false gives
        // TAB_ALL_SOUNDS.
        if(prefs.getBoolean(LEGACY_V1_PREFERENCES_HAS_RUN_ONCE, false)) {
            SharedPreferencesUtils.setString(LEGACY_PREFERENCES_FAVS, prefs.getString(LEGACY_PREFERENCES_FAVS, ""));
            SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_HAS_RUN_ONCE, prefs.getBoolean(LEGACY_V1_PREFERENCES_HAS_RUN_ONCE, false));
            SharedPreferencesUtils.setString(SharedPreferencesUtils.LAST_MAIN_TAB, !prefs.getBoolean(LEGACY_V1_PREFERENCES_IN_FAVS, false) ? SharedPreferencesUtils.TAB_ALL_SOUNDS : SharedPreferencesUtils.TAB_FAVORITES);
        }
    }

    /**
     * Writes empty strings for both playlist keys so they exist afterwards; the V5toV6 step later
     * reads the current playlist key and removes both.
     */
    private static void migrateFromV3toV4() {
        // Make sure playlist preferences are setup
        SharedPreferencesUtils.setString(LEGACY_PREFERENCES_CURRENT_PLAYLIST, "");
        SharedPreferencesUtils.setString(LEGACY_PREFERENCES_STORED_PLAYLISTS, "");
    }

    /**
     * A stored version of 4 passes through this step with no change before the later steps run.
     */
    private static void migrateFromV4toV5() {
        // Nothing to migrate for this version.
    }

    @SuppressWarnings("deprecation")
    private static void migrateFromV5toV6() {
        // Clear the legacy v1 preferences and move favorites and playlists into the database.
        SoundsApplication.getInstance().getSharedPreferences(LEGACY_V1_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().clear().apply();
        // The legacy keys read here and in the two parsing helpers must be read before the
        // removals at the end of this method, which delete those source values.
        SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_HIDE_IMAGES, SharedPreferencesUtils.getBoolean(LEGACY_PREFERENCES_DONT_SHOW_COLOR_BUTTONS, false));
        SharedPreferencesUtils.setBoolean(SharedPreferencesUtils.PREFERENCE_MAX_VOLUME_ON_START, SharedPreferencesUtils.getBoolean(LEGACY_PREFERENCES_SET_SOUND_TO_MAX, false));
        List<Sound> favoriteSounds = getLegacyFavoriteSoundsFromStoredString();
        // insertOrReplaceInTx writes all favorites in one transaction and overwrites any existing
        // row with the same id.
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().insertOrReplaceInTx(favoriteSounds);
        List<PlaylistElement> playlistElements = getLegacyPlaylistElementsFromStoredString();
        // Elements are inserted one at a time in list order, each carrying the sort order the
        // parser assigned.
        for(PlaylistElement playlistElement : playlistElements) {
            DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().insertOrReplace(playlistElement);
        }
        // Removes the legacy source keys only after both database conversions have read them.
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_LANGUAGE);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_DONT_SHOW_COLOR_BUTTONS);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_FAVS);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_CURRENT_PLAYLIST);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_STORED_PLAYLISTS);
    }

    /**
     * Deletes the legacy walkthrough and privacy keys without copying their values anywhere.
     */
    private static void migrateFromV6toV7() {
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_HAS_RUN_WALKTHROUGH);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_PRIVACY_CRASHLYTICS_ENABLED);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_PRIVACY_ANALYTICS_ENABLED);
        SharedPreferencesUtils.remove(LEGACY_PREFERENCES_PRIVACY_PERFORMANCE_ENABLED);
    }

    /**
     * Builds playlist rows from the current playlist string only, one row per id between
     * separators.
     */
    private static List<PlaylistElement> getLegacyPlaylistElementsFromStoredString() {
        List<PlaylistElement> playlistElements = new ArrayList<>();
        String storedPlaylist = SharedPreferencesUtils.getString(LEGACY_PREFERENCES_CURRENT_PLAYLIST, "");
        if (storedPlaylist != null && !storedPlaylist.isEmpty()) {
            // String.split drops trailing empty strings, so "a;b;" yields two elements with sort
            // orders 0 and 1; an empty stored string is caught by the check above and gives an
            // empty list.
            String[] parts = storedPlaylist.split(LEGACY_FAVORITES_SEPARATOR);
            int index = 0;
            for (String part : parts) {
                // The stored order becomes the sort order.
                playlistElements.add(new PlaylistElement(null, part, index++));
            }
        }
        return playlistElements;
    }

    /**
     * Turns the legacy favorites string into Sound rows, one per id; "x;y" yields two rows.
     */
    private static List<Sound> getLegacyFavoriteSoundsFromStoredString() {
        List<Sound> favorites = new ArrayList<>();
        String storedFavs = SharedPreferencesUtils.getString(LEGACY_PREFERENCES_FAVS, "");
        if (storedFavs != null && !storedFavs.isEmpty()) {
            String[] parts = storedFavs.split(LEGACY_FAVORITES_SEPARATOR);
            for (String part : parts) {
                // Legacy favorites start with one play rather than zero.
                favorites.add(new Sound(part, "", true, 1L));
            }
        }
        return favorites;
    }

    /**
     * The JSON is read fully and its stream closed before the transaction opens, so a parse error
     * leaves the database untouched.
     */
    private static void updateDataWithBundledJson(boolean firstRun) {
        //If the last run version does not match the current version we may have changes in sounds.json.
        //However, since we may have local sounds and playlists, those need to be preserved.  Doing this update
        //has the following rules:
        //  1) Add all sounds in sounds.json to the DB, with one exception -- if the sound already exists,
        //     keep the current number of times it's been played to keep statistics
        //  2) Update all existing videos in the DB with a new url from sounds.json
        //  3) Remove any sound that no longer exists in sounds.json
        //  4) Remove any sound in playlists that doesn't exist in sounds.json
        //  5) Rebuild the sort order in playlists since some sounds were removed
        try {
            // With LOWER_CASE_WITH_UNDERSCORES, a camelCase field name such as videoUrl is matched
            // to the JSON key video_url.
            Gson g = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            AssetManager assetManager = SoundsApplication.getInstance().getAssets();
            InputStream fis = assetManager.open("sounds.json");
            List<Sound> deserializedSounds;
            try {
                deserializedSounds = g.fromJson(new InputStreamReader(fis), new TypeToken<List<Sound>>(){}.getType());
            } finally {
                // Closed in finally so the asset stream is released even when parsing throws.
                fis.close();
            }

            Database db = DatabaseHelper.getHelper().getDaoSession().getSoundDao().getDatabase();
            // Everything from here until setTransactionSuccessful commits together; if any step
            // throws, endTransaction rolls back every insert, update and delete.
            db.beginTransaction();

            try {
                List<String> ids = new ArrayList<>();
                for (Sound sound : deserializedSounds) {
                    // 1)
                    Sound alreadyExistingSound = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(sound.getId());
                    if (alreadyExistingSound == null) {
                        // On a first run, mark sounds that aren't new as played once.
                        if (firstRun) {
                            // Example: on a first run, a sound whose isNew is false is stored with
                            // 1 play, while one with isNew true keeps the count from the JSON; on
                            // later updates every new sound keeps the JSON count.
                            if (!sound.isNew()) {
                                sound.setNumberOfPlays(1L);
                            }
                        }
                        DatabaseHelper.getHelper().getDaoSession().getSoundDao().insert(sound);
                    } else {
                        // 2)
                        alreadyExistingSound.setVideoUrl(sound.getVideoUrl());
                        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(alreadyExistingSound);
                    }
                    // The id is recorded for both new and existing sounds, so neither is removed
                    // by the notIn deletes that follow; this list must be complete before those
                    // deletes run.
                    ids.add(sound.getId());
                }

                // 3)
                DatabaseHelper.getHelper().getDaoSession().getSoundDao().queryBuilder()
                        .where(SoundDao.Properties.Id.notIn(ids))
                        .buildDelete().forCurrentThread()
                        .executeDeleteWithoutDetachingEntities();

                // 4)
                DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().queryBuilder()
                        .where(PlaylistElementDao.Properties.SoundId.notIn(ids))
                        .buildDelete().forCurrentThread()
                        .executeDeleteWithoutDetachingEntities();

                // 5)
                List<PlaylistElement> allPlaylistElements = DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().queryBuilder()
                        .orderAsc(PlaylistElementDao.Properties.SortOrder).list();
                // The elements were fetched in ascending old sort order across every playlist
                // element, so renumbering by position closes gaps left by the delete: old orders
                // 0, 2, 5 become 0, 1, 2 in the same relative order.
                for (int i = 0; i < allPlaylistElements.size(); i++) {
                    allPlaylistElements.get(i).setSortOrder(i);
                }
                // updateInTx writes all renumbered elements in one batch inside the open
                // transaction.
                DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().updateInTx(allPlaylistElements);

                // Marks the transaction for commit; without this call, endTransaction rolls
                // everything back.
                db.setTransactionSuccessful();
            } finally {
                // In finally so the transaction is always closed, either committed or rolled back.
                db.endTransaction();
            }
        } catch(Exception e) {
            // Wraps any IO, JSON or database failure so it propagates out of migrate, leaving the
            // last run version unchanged.
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears every key in the default preference file, not only those the migration steps touch;
     * apply clears the in-memory values at once and writes to disk in the background.
     */
    private static void restoreToDefaults() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SoundsApplication.getInstance()).edit();
        editor.clear();
        editor.apply();
    }
}
