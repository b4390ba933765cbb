package cat.playful.sounds;

import android.app.Application;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.ui.activities.ErrorActivity;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.utils.CrashlyticsUtils;
import cat.playful.sounds.utils.MigrationUtils;

/**
 * The app's Application. The instance is set before anything else, because a widget or a sound
 * link may be the first component to run and static helpers use it as their Context.
 */
public class SoundsApplication extends Application {

    private static SoundsApplication instance;

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        // Installed first so that a crash while opening or migrating the data shows the error screen
        CustomActivityOnCrash.install(this, ErrorActivity.class, MainActivity.class);

        DatabaseHelper.init(this);
        MigrationUtils.migrate();
        CrashlyticsUtils.trackCustomKeys(this);
    }

    public static SoundsApplication getInstance() {
        return instance;
    }
}
