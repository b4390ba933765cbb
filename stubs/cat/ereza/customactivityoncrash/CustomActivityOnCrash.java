/*
 * Crash screen: a small replacement, written from ErrorActivity's calls, for the library the app
 * uses there. install() sets the default uncaught-exception handler: it opens the configured
 * error activity in a new task, with the config and the error details in the intent, and ends
 * the crashed process. From the error activity, the app restarts (the restart activity in a new
 * task) or closes.
 */
package cat.ereza.customactivityoncrash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

public final class CustomActivityOnCrash {

    private static final String TAG = "CustomActivityOnCrash";
    private static final String EXTRA_CONFIG = "cat.ereza.customactivityoncrash.EXTRA_CONFIG";
    private static final String EXTRA_STACK_TRACE = "cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE";
    private static final String EXTRA_CRASH_TIME = "cat.ereza.customactivityoncrash.EXTRA_CRASH_TIME";

    private static CaocConfig config;

    private CustomActivityOnCrash() {
    }

    /**
     * Sends every uncaught exception of the app to errorActivity. The restart button opens
     * restartActivity.
     */
    public static void install(Application app, Class<? extends Activity> errorActivity, Class<? extends Activity> restartActivity) {
        config = new CaocConfig(errorActivity, restartActivity);
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Log.e(TAG, "Uncaught exception in thread " + thread.getName() + ", opening the error activity", throwable);

            StringWriter stackTrace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stackTrace));

            Intent intent = new Intent(app, config.getErrorActivityClass());
            intent.putExtra(EXTRA_CONFIG, config);
            intent.putExtra(EXTRA_STACK_TRACE, stackTrace.toString());
            intent.putExtra(EXTRA_CRASH_TIME, System.currentTimeMillis());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            app.startActivity(intent);

            killCurrentProcess();
        });
    }

    /**
     * The installed configuration; changes made to it before a crash reach the error activity.
     */
    public static CaocConfig getConfig() {
        return config;
    }

    public static CaocConfig getConfigFromIntent(Intent intent) {
        return (CaocConfig) intent.getSerializableExtra(EXTRA_CONFIG);
    }

    public static void restartApplication(Activity activity, CaocConfig config) {
        Intent intent = new Intent(activity, config.getRestartActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        killCurrentProcess();
    }

    public static void closeApplication(Activity activity, CaocConfig config) {
        activity.finish();
        killCurrentProcess();
    }

    /**
     * Version, dates, device and stack trace, as readable text.
     */
    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        StringBuilder details = new StringBuilder();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            details.append("Build version: ").append(packageInfo.versionName)
                    .append(" (").append(packageInfo.getLongVersionCode()).append(")\n");
            details.append("Installed or updated: ").append(dateFormat.format(new Date(packageInfo.lastUpdateTime))).append('\n');
        } catch (Exception e) {
            details.append("Build version: unknown\n");
        }
        details.append("Crash date: ").append(dateFormat.format(new Date(intent.getLongExtra(EXTRA_CRASH_TIME, 0)))).append('\n');
        details.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        details.append("OS version: Android ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")\n\n");
        details.append("Stack trace:\n").append(intent.getStringExtra(EXTRA_STACK_TRACE));
        return details.toString();
    }

    /**
     * Ends this process as Android does; the system starts a new one for any activity launched
     * just before.
     */
    private static void killCurrentProcess() {
        Process.killProcess(Process.myPid());
    }
}
