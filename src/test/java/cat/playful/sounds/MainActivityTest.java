/*
 * Robolectric tests that run MainActivity against the real application and its database. Helpers
 * find the pager pages, read the names the adapter binds, and read stored columns directly from
 * SQLite. setUp and tearDown reset the shared static state between tests: sticky events on the
 * default bus, the SoundsPlayer and the launched activity's lifecycle. Most tests launch, act
 * through clicks or menu items, idle the looper and then check the database, the lists and the
 * snackbar.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.DaoSession;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.ErrorActivity;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.fragments.AllSoundsFragment;
import cat.playful.sounds.ui.fragments.FavoritesFragment;

import com.google.android.material.tabs.TabLayout;

import java.text.Collator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * MainActivity and the real SoundsApplication: launch, play, favourites,
 * random sound and upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so that tearDown can pause, stop and destroy the launched activity. It stays null in a
     * test that never launches one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Every data source reports 1000 ms with no preparation delay, so playback can start while
        // the looper idles.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Sticky events stay on the default bus across tests, so they are cleared before and after
        // each one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // The player is static, so it is stopped here to keep the next test from starting with a
        // sound still playing.
        SoundsPlayer.stopPlaying();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets work posted during setup, such as filling the lists, finish before the test
        // looks at the views.
        idle();
        return controller.get();
    }

    private static void idle() {
        // Advances the main looper's clock by 500 ms and runs any delayed tasks that fall due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static <T extends Fragment> T page(MainActivity activity, Class<T> type) {
        // The pager pages are child fragments of the fragment in main_container, so they are
        // searched in its child manager.
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails at once when the page is not attached, rather than returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Fragment page) {
        return page.requireView().findViewById(R.id.sounds_recycler_view);
    }

    /** The shown row of the sound with this name, scrolled into view. */
    private static View row(RecyclerView list, String name) {
        List<String> names = names(list);
        int position = names.indexOf(name);
        assertTrue(name + " in " + names, position >= 0);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view and the looper idled first.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names the adapter binds, in list order. */
    private static List<String> names(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Fresh holders are created and bound for every position, so rows that are off screen
            // are counted too, whatever is currently laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.sound_button_text)).getText().toString());
        }
        return names;
    }

    /** A column of the stored row of a sound, read from the database file, not from the session. */
    private static String stored(String column, String id) {
        // A raw query skips greenDAO's cached entities and so sees what was actually written.
        // getString turns INTEGER values into text such as "1".
        try (Cursor c = DatabaseHelper.getHelper().getDaoSession().getDatabase()
                .rawQuery("SELECT " + column + " FROM SOUND WHERE ID = ?", new String[]{id})) {
            // Returns null when no row has this id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String snackbarText(MainActivity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null when the snackbar is missing or hidden.
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    @Test
    public void freshInstallShowsEverySoundSortedByName() {
        MainActivity activity = launch();

        // The real application installs ErrorActivity as the crash screen.
        assertSame(ErrorActivity.class, CustomActivityOnCrash.getConfig().getErrorActivityClass());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(activity.getString(R.string.main_tab_all_sounds), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.main_tab_favorites), tabs.getTabAt(1).getText().toString());

        List<String> names = names(list(page(activity, AllSoundsFragment.class)));
        // A fresh install lists 45 sounds in Collator order, from "Angry cat 1" to "Wild cat".
        assertEquals(45, names.size());
        List<String> sorted = new ArrayList<>(names);
        sorted.sort(Collator.getInstance());
        assertEquals(sorted, names);
        assertEquals("Angry cat 1", names.get(0));
        assertEquals("Wild cat", names.get(44));

        // First run: sounds marked new in sounds.json start unplayed, the others as played once
        assertEquals("0", stored("NUMBER_OF_PLAYS", "kitten_8"));
        // kitten_7 is not marked new, so it starts with one play.
        assertEquals("1", stored("NUMBER_OF_PLAYS", "kitten_7"));
    }

    @Test
    public void tappingASoundPlaysItCountsItAndStopsFromTheSnackbar() {
        MainActivity activity = launch();
        View row = row(list(page(activity, AllSoundsFragment.class)), "Kitten 8");
        // The "new" badge shows while the sound has no plays.
        assertEquals(View.VISIBLE, row.findViewById(R.id.sound_button_new).getVisibility());

        // One tap starts playback, raises the count from 0 to 1, hides the badge and shows the
        // sound's name in the snackbar.
        row.performClick();
        idle();

        assertTrue(SoundsPlayer.isPlaying());
        assertEquals("1", stored("NUMBER_OF_PLAYS", "kitten_8"));
        assertEquals(View.GONE, row.findViewById(R.id.sound_button_new).getVisibility());
        assertEquals("Kitten 8", snackbarText(activity));

        // The snackbar action stops playback and dismisses the snackbar.
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();

        assertFalse(SoundsPlayer.isPlaying());
        assertNull(snackbarText(activity));
    }

    @Test
    public void heartSavesFavoriteAndFavoritesTabListsIt() {
        MainActivity activity = launch();
        FavoritesFragment favorites = page(activity, FavoritesFragment.class);
        TextView empty = favorites.requireView().findViewById(R.id.sounds_empty_layout_text);
        // With no favourites, the Favorites page shows its empty layout and message.
        assertEquals(activity.getString(R.string.no_favorites_found), empty.getText().toString());
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.sounds_empty_layout).getVisibility());

        View heart = row(list(page(activity, AllSoundsFragment.class)), "Purring 2").findViewById(R.id.sound_button_favorite);
        heart.performClick();
        idle();
        // The heart writes FAVORITE as 1 and switches its description to the remove action.
        assertEquals("1", stored("FAVORITE", "purring_2"));
        assertEquals(activity.getString(R.string.button_remove_from_favorites), heart.getContentDescription().toString());

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Idling after switching pages lets the Favorites list reload with the new favourite.
        idle();
        assertEquals(List.of("Purring 2"), names(list(favorites)));

        // Removing the heart from the Favorites tab stores 0 and brings back the empty layout.
        row(list(favorites), "Purring 2").findViewById(R.id.sound_button_favorite).performClick();
        idle();
        assertEquals("0", stored("FAVORITE", "purring_2"));
        assertEquals(View.VISIBLE, favorites.requireView().findViewById(R.id.sounds_empty_layout).getVisibility());
    }

    @Test
    public void randomSoundPlaysFromTheTabShown() {
        // The favourite is written before launch, so the lists load it from the start.
        Sound favorite = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load("hissing_2");
        favorite.setFavorite(true);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(favorite);
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();

        // The random-sound menu item is clicked while the Favorites tab is shown.
        shadowOf(activity).clickMenuItem(R.id.menu_random_sound);
        idle();

        // The only favourite is the only choice on the Favorites tab
        assertTrue(SoundsPlayer.isPlaying());
        assertEquals("Hissing 2", snackbarText(activity));
        // hissing_2 is not new, so it starts at one play, and the random play makes it 2.
        assertEquals("2", stored("NUMBER_OF_PLAYS", "hissing_2"));
    }

    @Test
    public void upgradeMovesLegacyDataAndResyncsSounds() {
        // An install of an older version: legacy preferences, and rows of an older sounds.json
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Sets up legacy preferences: versions 5 and 520, favourites joined by semicolons, and a
        // playlist that includes an id, old_sound, that the current sounds do not have.
        prefs.edit().clear()
                .putInt("last_preference_version", 5)
                .putInt("last_run_app_version", 520)
                .putString("favorites", "kitten_1;purring_2")
                .putString("current_playlist", "meow_1;old_sound;kitten_1")
                .putBoolean("dont_show_color_buttons", true)
                .commit();
        // Replaces the rows with two old ones: cat_meowing with an old video link and 42 plays,
        // and old_sound with 7 plays.
        DaoSession old = DatabaseHelper.getHelper().getDaoSession();
        old.getSoundDao().deleteAll();
        old.getSoundDao().insert(new Sound("cat_meowing", "https://www.youtube.com/watch?v=oldVideo001", false, 42));
        old.getSoundDao().insert(new Sound("old_sound", null, false, 7));

        // Calling onCreate again reruns the application's startup, which performs the upgrade from
        // these preferences.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity activity = launch();

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // The legacy favourites now appear on the Favorites tab, and all 45 current sounds are
        // listed.
        assertEquals(List.of("Kitten 1", "Purring 2"), names(list(page(activity, FavoritesFragment.class))));
        assertEquals(45, names(list(page(activity, AllSoundsFragment.class))).size());

        // The play count survives while the video link is replaced by the current one, and
        // old_sound's row is removed.
        assertEquals("42", stored("NUMBER_OF_PLAYS", "cat_meowing"));
        assertEquals("https://www.youtube.com/watch?v=Qm3kT7vXa2P", stored("VIDEO_URL", "cat_meowing"));
        assertNull(stored("ID", "old_sound"));
        List<String> playlist = new ArrayList<>();
        // The playlist is read in SortOrder order. old_sound is dropped and the remaining entries
        // take positions 0 and 1.
        for (PlaylistElement element : DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao()
                .queryBuilder().orderAsc(PlaylistElementDao.Properties.SortOrder).list()) {
            playlist.add(element.getSortOrder() + ":" + element.getSound().getId());
        }
        assertEquals(List.of("0:meow_1", "1:kitten_1"), playlist);
        // The legacy colour-buttons flag carries over as hide_images. The old favourites key is
        // removed, and both version numbers move up to 7 and 530.
        assertTrue(prefs.getBoolean("hide_images", false));
        assertFalse(prefs.contains("favorites"));
        assertEquals(7, prefs.getInt("last_preference_version", 0));
        assertEquals(530, prefs.getInt("last_run_app_version", 0));
    }
}
