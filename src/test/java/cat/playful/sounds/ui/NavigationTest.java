/*
 * Tests back handling and the toolbar's drawer toggle on MainActivity and SelectForWidgetActivity.
 * Back first closes an open drawer, then leaves Popular for the main fragment, and only then
 * finishes the activity. While its icon progress is 0, the toggle opens and closes the drawer.
 * While it shows an arrow, it acts as back; this happens during an open search and on the widget
 * screen.
 */
package cat.playful.sounds.ui;

import static cat.playful.sounds.ui.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cat.playful.sounds.R;
import cat.playful.sounds.events.EventSearchViewExpanded;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.fragments.PopularFragment;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Back, and the drawer toggle's states: MENU opens the drawer, the arrow states act as
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private static MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the drawer's slide to its end: the host draws no frames, which would do it. */
    private static void settle(DrawerLayout drawer) {
        // Forty frames of 16 ms give about 640 ms of simulated time, and each frame calls
        // computeScroll to move the drawer's slide forward.
        for (int frame = 0; frame < 40; frame++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * DrawerArrowDrawable progress is 0 for the menu icon and 1 for the full back arrow; the cast
     * expects the toolbar's navigation icon to be that drawable.
     */
    private static float arrowProgress(Toolbar toolbar) {
        return ((DrawerArrowDrawable) toolbar.getNavigationIcon()).getProgress();
    }

    @Test
    public void backClosesTheDrawerThenReturnsFromPopularThenLeaves() {
        MainActivity activity = launchMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        drawer.openDrawer(GravityCompat.START);
        settle(drawer);

        // With the drawer open, back only closes it and the activity keeps running.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        navigation.getMenu().performIdentifierAction(R.id.menu_popular, 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof PopularFragment);
        // From Popular, back returns to MainFragment and checks the Main item in the drawer menu.
        activity.onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        assertTrue(navigation.getMenu().findItem(R.id.menu_main).isChecked());
        assertFalse(activity.isFinishing());

        // On the main fragment with the drawer closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainToggleOpensTheDrawerAndTurnsIntoBackWhileSearching() {
        MainActivity activity = launchMain();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The icon starts as the plain menu icon.
        assertEquals(0f, arrowProgress(toolbar), 0f);

        // clickMenuItem with android.R.id.home acts as a tap on the toolbar's navigation icon.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // An open search turns the icon into an arrow whose tap closes the search
        EventBus.getDefault().post(new EventSearchViewExpanded(true));
        idle();
        assertEquals(1f, arrowProgress(toolbar), 0f);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        // The tap closed the search: the icon is back at 0, and the drawer stayed shut.
        assertEquals(0f, arrowProgress(toolbar), 0f);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void widgetScreenToggleIsABackArrow() {
        // The configure intent carries a widget id, 7 here, as a widget host would send when a
        // widget is added.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        SelectForWidgetActivity activity = Robolectric.buildActivity(SelectForWidgetActivity.class, configure).setup().get();
        idle();
        // On this screen the icon is a full arrow from the start, with no search open.
        assertEquals(1f, arrowProgress(activity.findViewById(R.id.toolbar)), 0f);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Tapping the arrow finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
