/*
 * Plays one sound each time the phone is shaken, based on accelerometer readings. onCreate reads
 * the sound and three flags from the intent, then shows either the layout or a plain black
 * full-screen window. onResume registers the activity as the accelerometer listener and onPause
 * unregisters it, so shakes are sensed only while the screen is in front. onSensorChanged compares
 * each reading with the last one it used. On a strong enough change it plays the sound, counts the
 * play in the database and posts an event so lists reload.
 */
package cat.playful.sounds.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.UiUtils;

import org.greenrobot.eventbus.EventBus;

public class PrankModeActivity extends AppCompatActivity implements SensorEventListener {

    public static final String EXTRA_SOUND = "sound";
    public static final String EXTRA_HIDE_SCREEN = "hideScreen";
    public static final String EXTRA_DELAY = "delay";
    public static final String EXTRA_ONE_TIME = "oneTime";

    /**
     * Grace period after launch when the delay option is set; readings inside it are dropped.
     */
    private static final int DELAY_TIME_MILLIS = 5000;
    private Sound sound;
    private SensorManager sensorMgr;
    /**
     * Starting at 0 makes the first gap huge, so the first reading's speed is near zero and it
     * only seeds lastX, lastY and lastZ.
     */
    private long lastUpdate = 0;
    private float lastX;
    private float lastY;
    private float lastZ;
    private long launchTime;
    private static final int SHAKE_THRESHOLD = 15;
    private boolean delay;
    private boolean oneTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        sound = (Sound) getIntent().getSerializableExtra(EXTRA_SOUND);
        boolean hideScreen = getIntent().getBooleanExtra(EXTRA_HIDE_SCREEN, false);
        delay = getIntent().getBooleanExtra(EXTRA_DELAY, false);
        oneTime = getIntent().getBooleanExtra(EXTRA_ONE_TIME, false);

        // launchTime marks the start of the grace period and is read only when delay is true.
        if (delay) {
            launchTime = System.currentTimeMillis();
        } else {
            launchTime = 0;
        }

        // In hidden mode no layout is set, so the window shows only a black background with dimmed
        // system bars.
        if (hideScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

            getSupportActionBar().hide();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        } else {
            setContentView(R.layout.activity_prankmode);

            setTitle(R.string.title_prank_mode);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.menu_drawer_close);

            UiUtils.applyWindowInsetsForEdgeToEdgeWithActionBar(PrankModeActivity.this);
            UiUtils.applyHorizontalAndBottomWindowInsetsToViewWithLeftRightBottomPadding(
                findViewById(R.id.main_view), 0, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.trackEnterView(this, "Prank mode screen");

        sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // registerListener returns false when listening can't start, for example with no
        // accelerometer; the screen then closes with a message.
        boolean supported = sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        if (!supported) {
            Toast.makeText(this, R.string.prankmode_not_available, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Keep the screen always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        // Undoes the keep-screen-on flag from onResume and stops sensor updates; clearing
        // sensorMgr makes onResume fetch it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (sensorMgr != null) {
            sensorMgr.unregisterListener(this);
            sensorMgr = null;
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed so playback stops just as with Back.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SoundsPlayer.stopPlaying();

        super.onBackPressed();
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                long curTime = System.currentTimeMillis();
                // Readings are dropped here before lastUpdate changes, so the first reading after
                // the grace period only resets the baseline. Example: launched at t, a reading at
                // t+3000 returns here and one at t+5001 goes on.
                if (delay && curTime <= launchTime + DELAY_TIME_MILLIS) {
                    return;
                }

                // Readings less than 100 ms after the last used one are skipped, which also keeps
                // diffTime above 100 for the division below.
                if ((curTime - lastUpdate) > 100) {
                    long diffTime = (curTime - lastUpdate);
                    lastUpdate = curTime;

                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    // Change in the sum of the three axes per millisecond, times 10000. Example: a
                    // change of 0.5 over 200 ms gives 0.5 / 200 * 10000 = 25, above 15, so the
                    // sound plays; 0.2 over 200 ms gives 10 and does not.
                    float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / diffTime * 10000;

                    // No play starts while a sound is still playing, so one long shake gives one
                    // play.
                    if (speed > SHAKE_THRESHOLD && !SoundsPlayer.isPlaying()) {
                        SoundsPlayer.playSound(sound);

                        // Increment number of plays
                        sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
                        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);

                        EventBus.getDefault().post(new EventRefreshSounds(null, false));

                        AnalyticsHelper.trackEvent("play_sound", "id", sound.getId(), "source", "prank_mode");

                        // With the one-time option the screen closes after the first play.
                        if (oneTime) {
                            finish();
                        }
                    }
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                }
                break;
        }
    }
}
