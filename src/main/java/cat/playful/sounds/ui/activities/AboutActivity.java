/*
 * Builds the about screen: it shows the app version, an optional premium section and credits text,
 * and opens the developer website from the logo. It also hides a click-counted surprise behind the
 * large icon. The click counter, the current toast and the media player live in fields so the
 * click listener and onPause can share them. onPause releases the player whenever the screen
 * leaves the foreground, and a new player is created only on demand.
 */
package cat.playful.sounds.ui.activities;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import cat.playful.sounds.R;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

public final class AboutActivity extends AppCompatActivity {
    private MediaPlayer mediaPlayer;
    /**
     * Counts taps on the big icon for the lifetime of this activity instance; it is never reset,
     * so each threshold fires at most once.
     */
    private int clicks = 0;
    /**
     * Kept so a new toast can cancel the previous one instead of queueing behind it.
     */
    private Toast currentToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        setTitle(R.string.title_about);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.menu_drawer_close); // accessibility
        }

        UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(this);
        UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
                findViewById(R.id.main_view), 16, 16, 16);

        final TextView appVersionText = findViewById(R.id.about_app_version);

        String appVersionName;
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionText.setText(getString(R.string.about_app_version, appVersionName));
        } catch (PackageManager.NameNotFoundException exception) {
            // If the package cannot be found, the version line is left empty.
            appVersionText.setText(null);
        }

        // The premium section stays hidden unless UiUtils reports premium.
        if (UiUtils.isPremium()) {
            findViewById(R.id.premium_layout).setVisibility(View.VISIBLE);
        }

        final TextView creditsText = findViewById(R.id.about_credits);
        creditsText.setText(UiUtils.getCreditsHtmlString());

        final ImageView developedByImage = findViewById(R.id.about_developed_by);
        developedByImage.setOnClickListener(v -> {AnalyticsHelper.trackEvent("visit_developer_website");
            UiUtils.openExternalUrl(AboutActivity.this, "https://www.developer.example/");});

        final ImageView aboutIcon = findViewById(R.id.about_icon_big);
        aboutIcon.setOnClickListener(v -> {
            clicks++;
            // Exact equality is checked. Tap 8 shows a hint and tap 16 triggers the surprise;
            // every other tap, including those after 16, does nothing visible.
            if (clicks == 8) {
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(this, R.string.about_easter_egg_not_here, Toast.LENGTH_SHORT);
                currentToast.show();
            } else if (clicks == 16) {
                AnalyticsHelper.trackEvent("easter_egg");
                aboutIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_vector_easter_egg, getTheme()));
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = Toast.makeText(this, "¡Plátano!", Toast.LENGTH_SHORT);
                currentToast.show();
                // The player is created on first use and released in onPause, which also clears
                // the field, so start is never called on a released player.
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                } else {
                    mediaPlayer = MediaPlayer.create(this, R.raw.easter_egg);
                    mediaPlayer.start();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.trackEnterView(this, "About screen");
    }

    @Override
    protected void onPause() {
        // Stopping and releasing here frees the audio resources whenever the screen is paused;
        // clearing the field marks the player for re-creation.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
