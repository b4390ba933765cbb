/*
 * Checks the error screen shown after an uncaught exception. The helper throws on a background
 * thread, captures the activity launch and process kill that follow, and builds ErrorActivity from
 * the captured intent. One test drives the details dialog, copy to clipboard and restart. The
 * other turns off details and restart through the CustomActivityOnCrash config and registers a
 * mail app. It then checks the email report and that the restart button only closes the screen.
 */
package cat.playful.sounds.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import cat.playful.sounds.R;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The crash screen that SoundsApplication installs.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    /** Crashes a thread of the app and opens the error screen the crash asked for. */
    private static ErrorActivity crashAndOpenErrorScreen() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // An exception thrown on a separate thread reaches the default uncaught exception handler
        // without failing the test thread.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("Test crash");
        });
        thread.start();
        // join waits until the handler has finished, so the launch intent and the kill are
        // recorded before they are read.
        thread.join();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        // Both NEW_TASK and CLEAR_TASK must be set; each is tested as a bit in the flags.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Clears the recorded kill so a later check sees only a new kill.
        ShadowProcess.clearKilledProcesses();
        return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
    }

    @Test
    public void crashShowsDetailsThatCopyAndRestartsTheApp() throws Exception {
        ErrorActivity activity = crashAndOpenErrorScreen();

        activity.findViewById(R.id.error_activity_more_info_button).performClick();
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(details).getMessage().toString();
        assertTrue(message, message.contains("java.lang.IllegalStateException: Test crash"));
        assertTrue(message, message.contains("Build version: 5.3.0"));
        // The neutral button copies the details; idling lets the clipboard write and the toast
        // happen before the checks.
        details.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.customactivityoncrash_error_activity_error_details_copied), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.error_activity_restart_button).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        // Restart launches MainActivity in a new task, finishes the screen and kills the process
        // again, which the earlier clear makes visible.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutDetailsOrRestartItReportsByEmailAndCloses() throws Exception {
        // Both options are set before the crash, so the error screen built from it reads them.
        CustomActivityOnCrash.getConfig().setShowErrorDetails(false);
        CustomActivityOnCrash.getConfig().setShowRestartButton(false);
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailFilter = new IntentFilter(Intent.ACTION_SENDTO);
        mailFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mailFilter.addDataScheme("mailto");
        // Registers an activity with a mailto SENDTO filter, so the report button finds an app to
        // handle the email.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mailFilter);
        ErrorActivity activity = crashAndOpenErrorScreen();

        assertEquals(View.GONE, activity.findViewById(R.id.error_activity_more_info_button).getVisibility());
        activity.findViewById(R.id.error_activity_report_button).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The email goes to a bare mailto: address and carries the stack trace in its text.
        assertEquals("mailto:", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("java.lang.IllegalStateException: Test crash"));

        // With restart turned off, the same button only closes the screen, starts nothing, and
        // still kills the process.
        activity.findViewById(R.id.error_activity_restart_button).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
