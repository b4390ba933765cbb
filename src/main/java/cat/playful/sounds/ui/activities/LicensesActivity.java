/*
 * Shows the third-party libraries screen. onCreate builds a fixed list of License entries and
 * hands it to LicensesAdapter on a vertical RecyclerView. Each onResume records a screen view for
 * analytics, and the Up arrow behaves like Back.
 */
package cat.playful.sounds.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.R;
import cat.playful.sounds.beans.License;
import cat.playful.sounds.ui.adapters.LicensesAdapter;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Third-party libraries screen, listing each library the app uses with its copyright, license
 * and a link to its site.
 */
public final class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_licenses);
        setTitle(R.string.licenses_title);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Gives the Up button a spoken label for accessibility services.
            actionBar.setHomeActionContentDescription(R.string.menu_drawer_close); // accessibility
        }

        // Edge-to-edge insets are applied to the window with its action bar. The horizontal and
        // bottom insets go on main_view, the same RecyclerView filled below, so its last rows are
        // not drawn under the system bars.
        UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(this);
        UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
                findViewById(R.id.main_view), 0, 0, 0);

        // The Apache text is read once and shared by every Apache entry. The Glide, MIT and
        // Android SDK entries each use their own license string resource.
        final String apache = getString(R.string.license_apache_2_0);
        // The order of the adds is the order the rows are shown in, since the adapter gets this
        // list as it is.
        List<License> licenses = new ArrayList<>();
        licenses.add(new License("AndroidX", "Copyright © The Android Open Source Project", apache,
                "https://developer.android.com/jetpack/androidx"));
        licenses.add(new License("Material Components for Android", "Copyright © The Android Open Source Project", apache,
                "https://github.com/material-components/material-components-android"));
        licenses.add(new License("greenDAO", "Copyright © Markus Junginger, greenrobot", apache,
                "https://github.com/greenrobot/greenDAO"));
        licenses.add(new License("EventBus", "Copyright © Markus Junginger, greenrobot", apache,
                "https://github.com/greenrobot/EventBus"));
        licenses.add(new License("Gson", "Copyright © 2008 Google Inc.", apache,
                "https://github.com/google/gson"));
        licenses.add(new License("Guava", "Copyright © The Guava Authors", apache,
                "https://github.com/google/guava"));
        licenses.add(new License("Glide", "Copyright © 2014 Google, Inc.", getString(R.string.license_glide),
                "https://github.com/bumptech/glide"));
        licenses.add(new License("RecyclerView-FastScroll", "Copyright © Tim Malseed", apache,
                "https://github.com/timusus/RecyclerView-FastScroll"));
        licenses.add(new License("mp3agic", "Copyright © 2011 Michael Patricios", getString(R.string.license_mit),
                "https://github.com/mpatric/mp3agic"));
        licenses.add(new License("Google Play services", "Copyright © Google LLC", getString(R.string.license_android_sdk),
                "https://developer.android.com/studio/terms"));

        // main_view is both the inset target above and the list itself.
        final RecyclerView licensesRecyclerView = findViewById(R.id.main_view);
        // A linear manager lays out one license per row, top to bottom.
        licensesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        licensesRecyclerView.setAdapter(new LicensesAdapter(licenses));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tracking runs in onResume rather than onCreate, so coming back to this screen from
        // another one counts as a new view.
        AnalyticsHelper.trackEnterView(this, AnalyticsHelper.SCREEN_LICENSES);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow acts as Back, returning to the Help screen.
        if (item.getItemId() == android.R.id.home) {
            // By default this finishes the activity, which returns to the screen that started it.
            onBackPressed();
            return true;
        } else {
            // Items other than home fall through to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

}
