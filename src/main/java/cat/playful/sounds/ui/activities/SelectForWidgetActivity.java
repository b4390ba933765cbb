/*
 * Lets the user choose the sound for a home-screen widget that is being set up. onCreate reads the
 * widget id from the intent, adds the sound list fragment on first creation and sets up the drawer
 * toggle. The toggle's state is saved and restored across recreation. setWidgetSound stores the
 * chosen sound id for that widget, redraws it and returns the id as an OK result. Between onResume
 * and onPause the screen listens on the event bus, so it follows the search view opening and
 * closing.
 */
package cat.playful.sounds.ui.activities;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventCloseActionView;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.events.EventSearchViewExpanded;
import cat.playful.sounds.ui.components.CustomActionBarDrawerToggle;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.widgets.SoundWidget;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectForWidgetActivity extends AppCompatActivity {

    private static final String STATE_DRAWER_TOGGLE_STATE = "drawerToggleState";
    private int appWidgetId;
    private CustomActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);

        Toolbar toolbar = findViewById(R.id.toolbar);
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawerToggle = new CustomActionBarDrawerToggle(this, drawerLayout, R.string.menu_drawer_open,
            R.string.menu_drawer_close, toolbar);

        drawerLayout.setScrimColor(Color.parseColor("#80000000"));

        UiUtils.applyWindowInsetsForEdgeToEdgeWithToolbar(SelectForWidgetActivity.this);

        // A new fragment is added only on first creation; after recreation the fragment manager
        // brings back the old one, and the toggle gets back the state saved in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container, new MainFragment())
                .commit();

            drawerToggle.setCurrentState(CustomActionBarDrawerToggle.State.UP);
        } else {
            drawerToggle.setCurrentState((CustomActionBarDrawerToggle.State) savedInstanceState.getSerializable(STATE_DRAWER_TOGGLE_STATE));
        }

        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Without a widget id there is nothing to set up, so the screen closes; finish() does not
        // end onCreate, so the line below still runs.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void setWidgetSound(Sound sound) {
        SoundWidget.saveSoundIdPreference(this, appWidgetId, sound.getId());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        SoundWidget.updateAppWidget(this, appWidgetManager, appWidgetId);

        AnalyticsHelper.trackEvent("add_widget", "id", sound.getId());

        // The result carries the same widget id with RESULT_OK, as the widget host expects from a
        // configuration screen before it places the widget.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so search-view events are handled only
        // while the screen is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_DRAWER_TOGGLE_STATE, drawerToggle.getCurrentState());
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle sees the menu item first; the default handling runs only when the toggle does
        // not consume it.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With an action view open, Back closes it and reloads the list instead of leaving;
        // otherwise playback stops and the screen closes.
        if (drawerToggle.getCurrentState() == CustomActionBarDrawerToggle.State.ACTIONVIEW_UP) {
            EventBus.getDefault().post(new EventCloseActionView());

            EventBus.getDefault().post(new EventRefreshSounds(null, false));
        } else {
            SoundsPlayer.stopPlaying();
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventSearchViewExpanded event) {
        // Keeps the toggle in step with the search view; this state is what onBackPressed checks.
        if (event.isExpanded()) {
            drawerToggle.animateToState(CustomActionBarDrawerToggle.State.ACTIONVIEW_UP);
        } else {
            drawerToggle.animateToState(CustomActionBarDrawerToggle.State.UP);
        }
    }

}
