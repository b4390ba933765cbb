/*
 * Help screen whose rows each open something: a prefilled contact email, a legal information
 * dialog, the privacy policy page, the third-party licenses screen and the about screen. Each row
 * gets its own click listener in onCreate. The up arrow acts as back, and onResume records the
 * visit for analytics.
 */
package cat.playful.sounds.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cat.playful.sounds.R;
import cat.playful.sounds.ui.fragments.LegalInformationDialogFragment;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

public final class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        setTitle(R.string.help_title);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeActionContentDescription(R.string.menu_drawer_close); // accessibility
        }

        UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(this);
        // Zero for all three padding arguments, unlike the about screen, which passes 16.
        UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
                        findViewById(R.id.main_view), 0, 0, 0);

        View helpContactLayout = findViewById(R.id.help_contact_layout);
        helpContactLayout.setOnClickListener(v -> {
            final Intent contactIntent = new Intent(Intent.ACTION_SENDTO);
            contactIntent.setData(Uri.parse("mailto:"));
            // The subject template is filled with the app name and a fixed version string.
            String suggestionSubject = getString(R.string.suggestion_subject, getString(R.string.app_name), "5.3.0");
            String[] appContactEmailRecipients = {"info@developer.example"};
            contactIntent.putExtra(Intent.EXTRA_EMAIL, appContactEmailRecipients);
            contactIntent.putExtra(Intent.EXTRA_SUBJECT, suggestionSubject);
            // The body starts with the UiUtils debug info, followed by a separator, the
            // suggestion_email_user_info text and two blank lines.
            contactIntent.putExtra(Intent.EXTRA_TEXT, UiUtils.getDebugInfo(HelpActivity.this) +
                    "\n---------\n\n" +
                    getString(R.string.suggestion_email_user_info) +
                    "\n\n");
            // The event is tracked before the handler check, so it is counted even when no email
            // app can take the intent.
            AnalyticsHelper.trackEvent("send_email", "source", "help");
            // When resolveActivity returns null, no app handles mailto: and startActivity would
            // throw, so a toast is shown instead.
            if (getPackageManager().resolveActivity(contactIntent, 0) != null) {
                startActivity(contactIntent);
            } else {
                Toast.makeText(HelpActivity.this, R.string.suggestion_email_intent_failed, Toast.LENGTH_SHORT).show();
            }
        });

        View helpLegalLayout = findViewById(R.id.help_legal_layout);
        helpLegalLayout.setOnClickListener(v -> {
            LegalInformationDialogFragment legalInformationDialogFragment = new LegalInformationDialogFragment();
            // The tag identifies this dialog within the fragment manager.
            legalInformationDialogFragment.show(getSupportFragmentManager(), "LegalInformationDialogFragment");
        });

        View helpPrivacyPolicyLayout = findViewById(R.id.help_privacy_policy_layout);
        helpPrivacyPolicyLayout.setOnClickListener(v -> {
            AnalyticsHelper.trackEvent("view_privacy_policy", "source", "help");
            // The policy address comes from a string resource rather than a literal.
            UiUtils.openExternalUrl(HelpActivity.this, getString(R.string.app_privacy_policy_url));
        });

        View helpThirdPartiesLayout = findViewById(R.id.help_third_parties_layout);
        helpThirdPartiesLayout.setOnClickListener(v -> {
            // This row and the next start screens inside this app with explicit intents and pass
            // no extras.
            startActivity(new Intent(HelpActivity.this, LicensesActivity.class));
        });

        View helpAboutLayout = findViewById(R.id.help_about_layout);
        helpAboutLayout.setOnClickListener(v -> {
            startActivity(new Intent(HelpActivity.this, AboutActivity.class));
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.trackEnterView(this, "Help");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it leaves this screen the same way the back
        // button does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

}
