/*
 * Tests that SoundsPlayer plays a stored playlist one element after another and reports each step
 * through the sticky EventShowHideSnackbar event. Media files are faked with a fixed length, and
 * advancing the main looper's clock past each length moves playback on.
 */
package cat.playful.sounds.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.events.EventShowHideSnackbar;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SoundsPlayerTest {

    /**
     * Reads the latest sticky snackbar event on the default EventBus, which holds the current show
     * state and sound.
     */
    private static EventShowHideSnackbar snackbar() {
        return EventBus.getDefault().getStickyEvent(EventShowHideSnackbar.class);
    }

    @Test
    public void playlistPlaysElementsInOrderAndItsEndHidesTheSnackbar() {
        // Every sound reports 1000 ms, so 1100 ms of idle time is enough to finish one sound and
        // start the next.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlaylistElementDao dao = DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao();
        dao.insert(new PlaylistElement(null, "meow_1", 0));
        dao.insert(new PlaylistElement(null, "kitten_1", 1));

        // The query orders elements by SortOrder, so meow_1 plays before kitten_1.
        SoundsPlayer.playPlaylist(dao.queryBuilder().orderAsc(PlaylistElementDao.Properties.SortOrder).list(), 0);
        assertTrue(snackbar().isShow());
        assertEquals("meow_1", snackbar().getSound().getId());

        // After about one sound's length, the snackbar shows the second element.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(snackbar().isShow());
        assertEquals("kitten_1", snackbar().getSound().getId());

        // After the second 1100 ms step the last element has ended, so the snackbar is hidden and
        // nothing is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(snackbar().isShow());
        assertFalse(SoundsPlayer.isPlaying());
    }
}
