/*
 * Plays a chosen sound when the phone is shaken, behind a nearly black screen that stays on.
 * onCreate reads the sound and the repeat flag from the launching intent. onResume registers for
 * accelerometer events and dims the window, and onPause undoes both, so shakes are only read while
 * this screen is in front. A shake either plays the sound or, after a single play without repeat,
 * closes the screen; the played and repeat flags are kept through recreation in the saved state.
 */
package cat.ereza.sounds.cats.activities;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.helpers.Sound;

public class MotionDetectActivity extends Activity implements SensorEventListener {

    private SensorManager sensorMgr;
    /**
     * Compared against the scaled change from onSensorChanged: with readings 100 ms apart, the sum
     * of the three axes must move by more than 0.15 to count as a shake.
     */
    private static final int SHAKE_THRESHOLD = 15;
    Sound currentSound;
    boolean repeat = false;
    /**
     * Set once the sound has started; without repeat, the next shake after it ends closes the
     * screen instead of playing again.
     */
    boolean played = false;
    float oldBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        currentSound = (Sound) getIntent().getSerializableExtra("sound");
        // Defaults to a single play when the extra is absent; on recreation onRestoreInstanceState
        // later replaces it with the saved value.
        repeat = getIntent().getBooleanExtra("repeat", false);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.motion_black_screen);
        
        // A tap anywhere on the black screen stops playback before leaving, so the sound does not
        // outlive the screen.
        this.findViewById(R.id.motion_black_screen_main).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Sounds.getInstance().stopPlaying();
				finish();
			}
        });
    }

	@Override
    protected void onResume() {
        super.onResume();
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        boolean result = sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        if (!result) {
            // If there are no accelerometers the feature will be disabled.
            Toast.makeText(this, R.string.prank_not_available, Toast.LENGTH_SHORT).show();
            this.finish();
        }
        
        // finish() does not end this method, so these window changes still run even when no
        // listener was registered; onPause restores them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LayoutParams localLayoutParams = getWindow().getAttributes();
        oldBrightness = localLayoutParams.screenBrightness;
        // 0.01 keeps the screen nearly black but still lit; the previous brightness was saved in
        // oldBrightness just before.
        localLayoutParams.screenBrightness = 0.01F;
        getWindow().setAttributes(localLayoutParams);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // unused
    }

    /**
     * -1 lets the first event pass the 100 ms gate with diffTime equal to the current clock plus
     * one, so its speed is close to zero and it only seeds last_x, last_y and last_z.
     */
    private long lastUpdate = -1;
    private float x, y, z, last_x, last_y, last_z;
    
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastUpdate > 100) {
                long diffTime = (curTime - lastUpdate);
                lastUpdate = curTime;

                x = event.values[0];
                y = event.values[1];
                z = event.values[2];

                // Change of the axis sum per millisecond, scaled by 10000: a sum going from 9.8 to
                // 12.8 over 200 ms gives 3 / 200 * 10000 = 150, above the threshold.
                float speed = Math.abs(x + y + z - last_x - last_y - last_z) / diffTime * 10000;

                // Shakes during playback are ignored, so the sound is never restarted and the
                // screen never closed mid-play.
                if (speed > SHAKE_THRESHOLD && !Sounds.getInstance().isSoundBeingPlayed()) {
                	if (!played || repeat) {
                        Sounds.getInstance().playSong(currentSound.getSoundResource());
                        played = true;
                	} else if (played && !repeat) {
                        if (played && !repeat) this.finish();
                	}
                }
                last_x = x;
                last_y = y;
                last_z = z;
            }
        }
    }
    
    @Override
    protected void onPause() {
    	LayoutParams localLayoutParams = getWindow().getAttributes();
    	localLayoutParams.screenBrightness = oldBrightness;
    	getWindow().setAttributes(localLayoutParams);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    	
    	if (sensorMgr != null) {
    		sensorMgr.unregisterListener(this);
    		sensorMgr = null;
    	}
    	super.onPause();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putBoolean("played", played);
    	outState.putBoolean("repeat", repeat);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Runs after onCreate, so these saved values replace the repeat flag that was read from
    	// the intent.
    	played = savedInstanceState.getBoolean("played");
    	repeat = savedInstanceState.getBoolean("repeat");
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		Sounds.getInstance().stopPlaying();
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
