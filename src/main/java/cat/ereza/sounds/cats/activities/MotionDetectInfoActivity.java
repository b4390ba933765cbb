/*
 * Shows an info screen with a repeat checkbox and, five seconds after it first opened, starts the
 * motion screen with the chosen sound and the checkbox value, logs the event and closes itself.
 * The launch is a delayed runnable on a static Handler that every instance shares, so a screen
 * recreated by a configuration change can cancel the runnable of the instance it replaces. The
 * start time travels through the saved state, so the five seconds count from the first opening
 * rather than from the recreation. Cancel and back both remove the pending launch.
 */
package cat.ereza.sounds.cats.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.helpers.Sound;

import com.actionbarsherlock.app.SherlockActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MotionDetectInfoActivity extends SherlockActivity {

    private static Handler motionLauncher;
    /**
     * System.nanoTime() at first opening, with 0 meaning not yet set; it is stored in the bundle
     * under the key launchMillis.
     */
    private long launchNanos = 0;
    
    Sound currentSound;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        currentSound = (Sound) getIntent().getSerializableExtra("sound");

        requestWindowFeature((long) Window.FEATURE_NO_TITLE);
        setContentView(R.layout.motion_detect);
        
        if (savedInstanceState != null) {
        	launchNanos = savedInstanceState.getLong("launchMillis");
        }
        // Still 0 on a fresh start or when the bundle held no value, so the clock starts now.
        if (launchNanos == 0) {
    		launchNanos = System.nanoTime();
    	}

        this.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                Sounds.getInstance().stopPlaying();
				finish();
				// Removing the pending runnable keeps the motion screen from opening after the
				// user cancelled.
				if (motionLauncher != null) motionLauncher.removeCallbacksAndMessages(null);
			}
        });
        
        // A fresh start posts the launch. A recreated screen drops the launch of the instance it
        // replaces and posts its own for the time left, so the launch reads this screen's checkbox
        // and finishes this screen.
        if (savedInstanceState == null || motionLauncher != null) {
           if (savedInstanceState != null) motionLauncher.removeCallbacksAndMessages(null);
           motionLauncher = new Handler();
           // The delay is 5000 ms minus the milliseconds elapsed since launchNanos, floored at 0:
           // recreated 2 s in, the new runnable waits 3000 ms; recreated after 6 s, it runs at
           // once.
           motionLauncher.postDelayed(new Runnable() {
               @Override
               public void run() {
            	   Intent myIntent = new Intent(MotionDetectInfoActivity.this, MotionDetectActivity.class);
            	   myIntent.putExtra("sound", currentSound);
            	   // The checkbox is read when the runnable fires, so whatever the user set during
            	   // the wait is what gets passed and logged.
            	   myIntent.putExtra("repeat", ((CheckBox)findViewById(R.id.repeat_checkbox)).isChecked());
            	   
         			Map<String, String> articleParams = new HashMap<String, String>();
         			articleParams.put("Sound", currentSound.getName());
         			articleParams.put("Repeat sound", String.valueOf(((CheckBox)findViewById(R.id.repeat_checkbox)).isChecked()));
         			FlurryAgent.logEvent("Enter Prank Mode", articleParams);
         			
         			MotionDetectInfoActivity.this.startActivity(myIntent);
         			MotionDetectInfoActivity.this.finish();
               }
           }, Math.max(0, 5000 - (System.nanoTime() - launchNanos) / 1000000));
       }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putLong("launchMillis", launchNanos);
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Repeats the value onCreate already read from the same bundle; the delay was computed
    	// there.
    	launchNanos = savedInstanceState.getLong("launchMillis");
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the pending launch is removed; the default handling then closes the screen.
    	if (keyCode == KeyEvent.KEYCODE_BACK && motionLauncher != null) {
    		motionLauncher.removeCallbacksAndMessages(null);
    	}
    	return super.onKeyDown(keyCode, event);
    }
}
