/*
 * Opens a sound from a link. The last segment of the link's path is taken as a sound id and loaded
 * from the database. When the sound is found it plays once, its image and name are shown and a
 * button replays it; otherwise an error offers to open the link in another app. hasPlayed is saved
 * with the instance state, so recreating the screen, for example on rotation, does not play the
 * sound again. The close and open-app buttons stop playback before leaving.
 */
package cat.playful.sounds.ui.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundUrlActivity extends AppCompatActivity {

    public static final String STATE_HAS_PLAYED = "hasPlayed";

    /**
     * Set only when the link resolves to a sound; it stays null on the error path.
     */
    protected Sound currentSound = null;
    protected boolean hasPlayed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_url);
        // Touching outside the window does not close it, so leaving goes through the buttons or
        // Back, which stop playback.
        setFinishOnTouchOutside(false);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Volume is raised to the maximum only when "max_volume_on_start" is on and the screen
        // is opened by a link (ACTION_VIEW). Flag 0 changes it without showing volume UI.
        if (SharedPreferencesUtils.getBoolean("max_volume_on_start", false)
            && getIntent() != null && getIntent().getAction() != null
            && getIntent().getAction().equals(Intent.ACTION_VIEW)) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }

        if (getIntent() != null && getIntent().getData() != null) {
            List<String> segments = getIntent().getData().getPathSegments();

            // A link with no path has no id. The screen closes and the main screen starts in a new
            // task, with CLEAR_TASK dropping this app's existing screens.
            if (segments == null || segments.isEmpty()) {
                finish();
                Intent mainIntent = new Intent(SoundUrlActivity.this, MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                return;
            }

            // Example: a path /sound/abc has segments [sound, abc], so "abc" is loaded; a null
            // result means no such sound, which leads to the error view.
            Sound sound = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(segments.get(segments.size() - 1));
            if (sound != null) {
                currentSound = sound;
                // On first creation there is no saved state, so hasPlayed is false and the sound
                // plays; after recreation the saved true skips it.
                hasPlayed = savedInstanceState != null && savedInstanceState.getBoolean(STATE_HAS_PLAYED, false);
                if (!hasPlayed) {
                    SoundsPlayer.playSound(currentSound);
                    hasPlayed = true;
                }

                findViewById(R.id.sound_url_button).setOnClickListener(v -> SoundsPlayer.playSound(currentSound));

                ImageView image = findViewById(R.id.sound_url_image);
                UiUtils.setBackgroundColorForImage(image, currentSound);
                // With hide_images on, a placeholder replaces the sound's picture; the background
                // colour is set in both cases.
                if (!SharedPreferencesUtils.getBoolean("hide_images", false)) {
                    image.setImageResource(currentSound.getImageResourceId());
                } else {
                    image.setImageResource(R.drawable.placeholder_image);
                }

                TextView soundName = findViewById(R.id.sound_url_sound);
                soundName.setText(currentSound.getStringResourceId());
            } else {
                showError();
            }
        } else {
            showError();
        }

        // Both buttons are wired on every path, including the error path.
        findViewById(R.id.close).setOnClickListener(v -> {
            SoundsPlayer.stopPlaying();
            finish();
        });

        findViewById(R.id.open_app).setOnClickListener(v -> {
            SoundsPlayer.stopPlaying();
            finish();

            Intent mainIntent = new Intent(SoundUrlActivity.this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super, so the value is in the bundle that onCreate and
        // onRestoreInstanceState receive later.
        outState.putBoolean(STATE_HAS_PLAYED, hasPlayed);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Runs after onCreate and sets the same value that onCreate already read from the bundle.
        hasPlayed = savedInstanceState.getBoolean(STATE_HAS_PLAYED, false);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.trackEnterView(this, "Sound URL screen");
    }

    @Override
    public void onBackPressed() {
        SoundsPlayer.stopPlaying();
        super.onBackPressed();
    }

    private void showError() {
        ((TextView) findViewById(R.id.sound_url_text)).setText(R.string.url_error);
        findViewById(R.id.sound_url_image).setVisibility(View.GONE);
        findViewById(R.id.sound_url_sound).setVisibility(View.GONE);
        // The browser button appears only on the error path; it works with the same link that
        // failed to resolve.
        findViewById(R.id.sound_url_open_in_browser).setVisibility(View.VISIBLE);

        findViewById(R.id.sound_url_open_in_browser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch the browser
                finish();

                // The screen has already closed; this intent is used only to find which apps
                // handle the link.
                Intent openInBrowser = new Intent(Intent.ACTION_VIEW);
                openInBrowser.setData(getIntent().getData());

                List<ResolveInfo> potentialActivities = getPackageManager().queryIntentActivities(
                    openInBrowser, PackageManager.MATCH_DEFAULT_ONLY);

                List<Intent> possibleIntents = new ArrayList<>();
                // Each handler except this app becomes an intent with the original action and
                // data, pinned to that package, so the chooser cannot lead back here.
                for (ResolveInfo ri : potentialActivities) {
                    String packageName = ri.activityInfo.packageName;

                    // Skip this app
                    if (packageName.equals(getPackageName())) {
                        continue;
                    }

                    Intent possibleIntent = new Intent(getIntent().getAction());
                    possibleIntent.setData(getIntent().getData());
                    possibleIntent.setPackage(packageName);
                    possibleIntents.add(possibleIntent);
                }

                // With no other app for the link there is nothing to offer. Otherwise the first
                // candidate becomes the chooser's target and the rest are extra initial entries.
                if (possibleIntents.isEmpty()) {
                    return;
                }
                Intent openInBrowserIntent = Intent.createChooser(possibleIntents.remove(0), getString(R.string.url_open_in_browser));
                if (!possibleIntents.isEmpty()) {
                    openInBrowserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, possibleIntents.toArray(new Parcelable[possibleIntents.size()]));
                }

                startActivity(openInBrowserIntent);
            }
        });
    }

}
