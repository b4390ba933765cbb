/*
 * Crash screen shown by CustomActivityOnCrash. It reads the library's config from the launching
 * intent, and if there is none it closes itself at once. The main button restarts the app when the
 * config allows it and names a restart activity; otherwise it closes the app. The back button and
 * the up arrow make the same choice. Depending on the config, a second button either opens a
 * dialog with the full error details and a copy action, or is replaced by a report button that
 * prefills an email with those details.
 */
package cat.playful.sounds.ui.activities;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;
import cat.playful.sounds.R;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

public final class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.app_name);

        setContentView(R.layout.activity_error);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.menu_drawer_close); // accessibility
        }

        UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(this);
        UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
                findViewById(R.id.main_view), 0, 0, 0);

        final Button restartButton = findViewById(R.id.error_activity_restart_button);
        // Every later choice on this screen, including the one in onBackPressed, reads this config
        // from the intent.
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        if (config == null) {
            // No crash configuration available, just finish the activity
            finish();
            return;
        }

        // Restart needs both the flag and a target class. If either is missing, the button closes
        // the app instead and keeps the text from the layout.
        if (config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            restartButton.setText(R.string.error_activity_restart_app);
            restartButton.setOnClickListener(v -> CustomActivityOnCrash.restartApplication(ErrorActivity.this, config));
        } else {
            restartButton.setOnClickListener(v -> CustomActivityOnCrash.closeApplication(ErrorActivity.this, config));
        }

        final Button moreInfoButton = findViewById(R.id.error_activity_more_info_button);
        final Button reportButton = findViewById(R.id.error_activity_report_button);

        // When details are shown, the dialog path is used. When they are hidden, the report button
        // is made visible and the details go into an email instead.
        if (config.isShowErrorDetails()) {
            moreInfoButton.setOnClickListener(v -> {
                AlertDialog dialog = new AlertDialog.Builder(ErrorActivity.this)
                        .setTitle(R.string.customactivityoncrash_error_activity_error_details_title)
                        .setMessage(CustomActivityOnCrash.getAllErrorDetailsFromIntent(ErrorActivity.this, getIntent()))
                        .setPositiveButton(R.string.customactivityoncrash_error_activity_error_details_close, null)
                        .setNeutralButton(R.string.customactivityoncrash_error_activity_error_details_copy, (dialog1, which) -> {
                            copyErrorToClipboard();
                            Toast.makeText(ErrorActivity.this, R.string.customactivityoncrash_error_activity_error_details_copied, Toast.LENGTH_SHORT).show();
                        }).show();
                // The message view exists only after show() has built the dialog, which is why it
                // is looked up here and not on the builder.
                TextView textView = dialog.findViewById(android.R.id.message);
                // getDimension returns pixels, so the unit is COMPLEX_UNIT_PX to avoid scaling the
                // size twice.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.customactivityoncrash_error_activity_error_details_text_size));
            });
        } else {
            moreInfoButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
            reportButton.setOnClickListener(v -> {
                final Intent reportIntent = new Intent(Intent.ACTION_SENDTO);
                // A mailto: URI with ACTION_SENDTO limits the handlers to email apps; the
                // recipient and subject come from the extras.
                reportIntent.setData(Uri.parse("mailto:"));
                String appCrashedSubject = getString(R.string.error_activity_email_subject);
                String[] appContactEmailRecipients = {"info@developer.example"};
                reportIntent.putExtra(Intent.EXTRA_EMAIL, appContactEmailRecipients);
                reportIntent.putExtra(Intent.EXTRA_SUBJECT, appCrashedSubject);
                // Body layout: the full error details, a dashed separator, the
                // error_activity_email_user_info text, then two blank lines for the user's reply.
                reportIntent.putExtra(Intent.EXTRA_TEXT, CustomActivityOnCrash.getAllErrorDetailsFromIntent(ErrorActivity.this, getIntent()) +
                        "\n---------\n\n" +
                        getString(R.string.error_activity_email_user_info) +
                        "\n\n");
                // Checking for a handler first avoids the ActivityNotFoundException that
                // startActivity throws when no email app is installed; a toast is shown instead.
                if (getPackageManager().resolveActivity(reportIntent, 0) != null) {
                    startActivity(reportIntent);
                } else {
                    Toast.makeText(ErrorActivity.this, R.string.error_activity_email_intent_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.trackEnterView(this, "Error screen");
    }

    @Override
    public void onBackPressed() {
        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());
        // Same rule as the restart button. With no config at all, the default back handling runs.
        if (config != null && config.isShowRestartButton() && config.getRestartActivityClass() != null) {
            CustomActivityOnCrash.restartApplication(ErrorActivity.this, config);
        } else if (config != null) {
            CustomActivityOnCrash.closeApplication(ErrorActivity.this, config);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void copyErrorToClipboard() {
        String errorInformation = CustomActivityOnCrash.getAllErrorDetailsFromIntent(ErrorActivity.this, getIntent());
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // getSystemService can return null, in which case nothing is copied.
        if (clipboard != null) {
            ClipData clip = ClipData.newPlainText(getString(R.string.error_activity_error_details_clipboard_label), errorInformation);
            clipboard.setPrimaryClip(clip);
        }
    }

}
