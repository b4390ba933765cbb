/*
 * Shows three on/off settings plus privacy and language entries, and keeps the switches in step
 * with shared preferences. Each switch writes its own key when flipped, and the two display
 * switches also post a sticky display-settings event. onResume reloads the switches from the
 * stored values with their listeners detached, so loading neither writes back nor posts events.
 * Tapping a row toggles its switch, which goes through the same listener.
 */
package cat.playful.sounds.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import cat.playful.sounds.R;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import com.google.android.ump.UserMessagingPlatform;

import org.greenrobot.eventbus.EventBus;

public class SettingsActivity extends AppCompatActivity {

    private SwitchCompat maxVolumeOnStartSwitch;
    private SwitchCompat hideImagesSwitch;
    private SwitchCompat showAsListSwitch;

    /**
     * Saves the choice that the sound-link screen reads to raise the volume when it is opened by a
     * link.
     */
    private CompoundButton.OnCheckedChangeListener maxVolumeOnStartSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            SharedPreferencesUtils.setBoolean("max_volume_on_start", value);
        }
    };

    private CompoundButton.OnCheckedChangeListener hideImagesSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            // Posted sticky so a subscriber that registers later still gets the latest change.
            EventBus.getDefault().postSticky(new EventStickyDisplaySettingsChanged());

            SharedPreferencesUtils.setBoolean("hide_images", value);
        }
    };

    private CompoundButton.OnCheckedChangeListener showAsListSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
            EventBus.getDefault().postSticky(new EventStickyDisplaySettingsChanged());

            SharedPreferencesUtils.setBoolean("show_as_list", value);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(R.string.title_settings);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.menu_drawer_close);
        }

        UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(SettingsActivity.this);
        UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
            findViewById(R.id.main_view), 0, 0, 0);

        maxVolumeOnStartSwitch = findViewById(R.id.settings_max_volume_on_start_switch);
        hideImagesSwitch = findViewById(R.id.settings_hide_images_switch);
        showAsListSwitch = findViewById(R.id.settings_show_as_list_switch);

        // Tapping anywhere on a row flips its switch, which calls that switch's listener and so
        // saves the value.
        findViewById(R.id.settings_max_volume_on_start_layout).setOnClickListener(v -> maxVolumeOnStartSwitch.toggle());
        findViewById(R.id.settings_show_images_layout).setOnClickListener(v -> hideImagesSwitch.toggle());
        findViewById(R.id.settings_show_as_list_layout).setOnClickListener(v -> showAsListSwitch.toggle());
        findViewById(R.id.settings_privacy_layout).setOnClickListener(view ->
            UserMessagingPlatform.showPrivacyOptionsForm(SettingsActivity.this, formError -> {
                if (formError != null) {
                    Log.w("Consent", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                }

                // Refresh privacy settings
                UiUtils.applyPrivacySettings();
            }));

        // Per-app language settings exist from Android 13 (TIRAMISU) on; the intent names this app
        // through a package URI. On older versions the language row and its section title are
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            findViewById(R.id.settings_language_layout).setOnClickListener(view -> {
                Intent intent = new Intent(Settings.ACTION_APP_LOCALE_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            });
        } else {
            findViewById(R.id.settings_interface_title).setVisibility(View.GONE);
            findViewById(R.id.settings_language_layout).setVisibility(View.GONE);
        }

        // Listeners are attached last; updatePreferences, called from onResume, detaches and
        // reattaches them around setChecked.
        maxVolumeOnStartSwitch.setOnCheckedChangeListener(maxVolumeOnStartSwitchListener);
        hideImagesSwitch.setOnCheckedChangeListener(hideImagesSwitchListener);
        showAsListSwitch.setOnCheckedChangeListener(showAsListSwitchListener);

        // The images row is hidden, yet updatePreferences still loads its switch from the stored
        // value.
        findViewById(R.id.settings_show_images_layout).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.trackEnterView(this, "Settings screen");

        updatePreferences();
    }

    @Override
    protected void onPause() {
        // Reports user properties on leaving, so changes made on this screen are included.
        AnalyticsHelper.trackUserPropertiesToFirebase();

        super.onPause();
    }

    private void updatePreferences() {
        // Detaching comes first because setChecked fires the listener, which would otherwise
        // rewrite each value and post a display event on every resume.
        maxVolumeOnStartSwitch.setOnCheckedChangeListener(null);
        hideImagesSwitch.setOnCheckedChangeListener(null);
        showAsListSwitch.setOnCheckedChangeListener(null);

        // Missing keys read as false, so on a fresh install every switch starts off.
        maxVolumeOnStartSwitch.setChecked(SharedPreferencesUtils.getBoolean("max_volume_on_start", false));
        hideImagesSwitch.setChecked(SharedPreferencesUtils.getBoolean("hide_images", false));
        showAsListSwitch.setChecked(SharedPreferencesUtils.getBoolean("show_as_list", false));

        maxVolumeOnStartSwitch.setOnCheckedChangeListener(maxVolumeOnStartSwitchListener);
        hideImagesSwitch.setOnCheckedChangeListener(hideImagesSwitchListener);
        showAsListSwitch.setOnCheckedChangeListener(showAsListSwitchListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
