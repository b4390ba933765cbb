/*
 * Robolectric tests that click the Help rows and the About icon. The first test clicks each Help
 * row in turn and checks the intent started, the toast or the dialog shown. The second checks the
 * version text and counts icon taps toward the easter egg. Shadows record started activities and
 * toasts so the tests can read them back without any real apps installed.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.ui.activities.AboutActivity;
import cat.playful.sounds.ui.activities.HelpActivity;
import cat.playful.sounds.ui.activities.LicensesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Help, licences and about. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpRowsOpenEmailLegalDialogPrivacyPolicyLicensesAndAbout() {
        // setup() runs create, start and resume, so the views are laid out and accept clicks.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // Without an email app only a toast answers
        help.findViewById(R.id.help_contact_layout).performClick();
        // With nothing able to resolve a SENDTO mailto intent, only the failure toast appears and
        // no activity is queued.
        assertEquals(help.getString(R.string.suggestion_email_intent_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(help).getNextStartedActivity());

        // Registering a resolver for this exact intent makes the package manager report a mail
        // app. Any package and class name will do, since only the resolution matters.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "com.example.mail.Compose";
        shadowOf(help.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        help.findViewById(R.id.help_contact_layout).performClick();
        Intent email = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The intent carries a single recipient in the EXTRA_EMAIL array.
        assertArrayEquals(new String[] {"info@developer.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject names the app and its version, and the body holds the version line, which
        // helps the recipient identify the build.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("Cat Sounds 5.3.0"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 5.3.0"));

        help.findViewById(R.id.help_legal_layout).performClick();
        // Idling the main looper commits the dialog's fragment transaction before it is looked up
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment legal = (DialogFragment) help.getSupportFragmentManager().findFragmentByTag("LegalInformationDialogFragment");
        // The legal text is read from the dialog's standard message view.
        TextView legalText = legal.requireDialog().findViewById(android.R.id.message);
        assertEquals(help.getString(R.string.help_legal_explanation), legalText.getText().toString());
        // Dismissing the dialog keeps it from covering the rows clicked next.
        legal.dismiss();

        help.findViewById(R.id.help_privacy_policy_layout).performClick();
        // getNextStartedActivity removes and returns the oldest queued intent, so each check reads
        // the one from the click just before it.
        Intent policy = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse(help.getString(R.string.app_privacy_policy_url)), policy.getData());
        // The policy link must use https on the app's own site.
        assertTrue(policy.getData().toString().startsWith("https://cat-sounds.example/"));

        help.findViewById(R.id.help_third_parties_layout).performClick();
        Intent licenses = shadowOf(help).getNextStartedActivity();
        assertEquals(LicensesActivity.class.getName(), licenses.getComponent().getClassName());
        // Launches the licences screen from the captured intent to check that its list shows at
        // least one entry.
        LicensesActivity licensesScreen = Robolectric.buildActivity(LicensesActivity.class, licenses).setup().get();
        RecyclerView list = licensesScreen.findViewById(R.id.main_view);
        assertTrue(list.getAdapter().getItemCount() > 0);

        help.findViewById(R.id.help_about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndTheEasterEggOnThe8thAnd16thTap() {
        // Every MediaPlayer data source is reported as 1000 ms long with no preparation delay, so
        // any sound the screen plays can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 5.3.0", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_credits)).getText().toString().contains("Development\n"));

        ImageView icon = about.findViewById(R.id.about_icon_big);
        Drawable appIcon = icon.getDrawable();
        // Taps one to seven show nothing. The eighth tap shows the "not here" toast.
        tap(icon, 7);
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(icon, 1);
        assertEquals(about.getString(R.string.about_easter_egg_not_here), ShadowToast.getTextOfLatestToast());
        // Taps nine to fifteen leave the icon unchanged. The sixteenth shows the other toast and
        // swaps the icon drawable.
        tap(icon, 7);
        assertSame(appIcon, icon.getDrawable());
        tap(icon, 1);
        assertEquals("¡Plátano!", ShadowToast.getTextOfLatestToast());
        assertNotSame(appIcon, icon.getDrawable());
    }

    /**
     * Clicks the view the given number of times in a row.
     */
    private static void tap(ImageView view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }
}
