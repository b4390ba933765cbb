/*
 * Tests the Popular screen against the local popularity stub server, and tests the raw parser for
 * that server's reply. The first test starts the server on the port taken from
 * BuildConfig.POPULAR_SOUNDS_URL, opens Popular from the drawer and reads each row's name and
 * formatted play count. The second test starts no server and expects the error layout. openPopular
 * serves both tests: it opens the drawer, selects the menu item and polls until loading ends.
 */
package cat.playful.sounds.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.BuildConfig;
import cat.playful.sounds.R;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.fragments.PopularFragment;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import popularity.PopularityServer;

/**
 * The Popular screen, fed by the popularity server in stubs/ on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PopularSoundsTest {

    /**
     * Set only by tests that start the server; it is stopped after each test so the port is free
     * for the next one.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // Null when the test never started a server, as in the unreachable-server case.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void drawerOpensPopularWithServerRankingAndFormattedFigures() throws Exception {
        // Taking the port from the URL the app calls keeps the stub and the app pointed at the
        // same place.
        server = PopularityServer.start(new URL(BuildConfig.POPULAR_SOUNDS_URL).getPort(), Paths.get("stubs/popularity"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View popularView = openPopular(activity);

        RecyclerView list = popularView.findViewById(R.id.sounds_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        // An exact 20000 px height lays out every row at once, so each adapter position has a
        // bound view holder below; with a normal screen height, later rows would have none and the
        // lookup would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.sound_button_text)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.sound_button_popularity)).getText());
        }
        // Ranked by the data file's play counts; dog_barking is not one of the app's sounds.
        assertEquals(Arrays.asList(
                activity.getString(R.string.sound_meow_1) + " / 12M plays",
                activity.getString(R.string.sound_purring_2) + " / 2.5M plays",
                activity.getString(R.string.sound_cat_meowing) + " / 45K plays",
                activity.getString(R.string.sound_kitten_1) + " / 4K plays",
                activity.getString(R.string.sound_hissing_1) + " / 1K plays",
                activity.getString(R.string.sound_angry_cat_03) + " / 999 plays"), rows);
    }

    @Test
    public void popularShowsErrorLayoutWhenServerIsUnreachable() throws Exception {
        // No stub server is started here, so nothing is meant to answer at the popularity URL.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View popularView = openPopular(activity);

        // Once loading ends, the error layout is shown in place of the list.
        assertEquals(View.VISIBLE, popularView.findViewById(R.id.sounds_error_layout).getVisibility());
        assertEquals(View.GONE, popularView.findViewById(R.id.sounds_recycler_view).getVisibility());
    }

    @Test
    public void parsesTheOldProtocol() {
        // The old reply format is id|count pairs separated by semicolons; this one gives two
        // sounds in the order they are written.
        List<Sound> sounds = ServerAccess.parsePopularSounds("meow_1|12345678;kitten_1|7");
        assertEquals(2, sounds.size());
        assertEquals("meow_1", sounds.get(0).getId());
        assertEquals(12345678, sounds.get(0).getPopularity());
        assertEquals("kitten_1", sounds.get(1).getId());
        assertEquals(7, sounds.get(1).getPopularity());
        // An empty reply gives an empty list, while ERROR gives null, so no data and a failure
        // stay distinguishable.
        assertTrue(ServerAccess.parsePopularSounds("").isEmpty());
        assertNull(ServerAccess.parsePopularSounds("ERROR"));
    }

    /** Taps Popular in the drawer and waits for the server answer; returns the screen's view. */
    private static View openPopular(MainActivity activity) throws InterruptedException {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the item's handler as a tap would, and idling the main
        // looper then lets the fragment change complete.
        navigationView.getMenu().performIdentifierAction(R.id.menu_popular, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The main container should now hold PopularFragment; the cast fails the test otherwise.
        PopularFragment fragment = (PopularFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(navigationView.getMenu().findItem(R.id.menu_popular).isChecked());
        View loadingLayout = fragment.requireView().findViewById(R.id.sounds_loading_layout);
        // The answer is awaited in real time: each pass sleeps 20 ms and then runs posted
        // main-thread work, for at most 500 passes, about 10 seconds.
        for (int i = 0; i < 500 && loadingLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If loading is still visible after that limit, the test fails here rather than reading a
        // half-built screen.
        assertEquals(View.GONE, loadingLayout.getVisibility());
        return fragment.requireView();
    }
}
