/*
 * Base activity that opens an analytics session in onStart and ends it in onStop, so each subclass
 * screen is counted while visible.
 */
package cat.ereza.sounds.cats.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

public class MyFragmentActivity extends SherlockFragmentActivity {
	
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
