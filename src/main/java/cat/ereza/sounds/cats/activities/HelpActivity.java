package cat.ereza.sounds.cats.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;

/**
 * Activity to show an introductory message explaining the basic functions of the application,
 * in the first execution (or in the next ones, if launched from the help menu option).
 * 
 */
public class HelpActivity extends MyFragmentActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		//Set the sub-title in the ActionBarSherlock
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.app_name_short);
		actionBar.setSubtitle(getString(R.string.help));
		//Show an arrow to indicate that you can go back pressing the application logo
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Set the button "Continue" to open the Main app
		Button goToMain = (Button) findViewById(R.id.goToMain);
		goToMain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main = new Intent(getApplicationContext(), MainActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				//Set the hasRunOnce flag to true, meaning that the application has been already
				// used
				if (!Sounds.getInstance().hasRunOnce()) {
					// The flag must be set before leaving so the next launch of MainActivity
					// builds its tabs instead of sending the user back here.
					Sounds.getInstance().setHasRunOnce();
				}
				// Finishing first keeps the help screen out of the back stack; CLEAR_TOP then
				// drops anything left above MainActivity.
				finish();
				startActivity(main);
			}
		});
		
		// HONEYCOMB is API level 11; older versions keep the widget description set in the layout.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			//For Android 3.0 and newer
			TextView helpWidgetsDesc = (TextView) findViewById(R.id.helpWidgetsDesc);
			helpWidgetsDesc.setText(R.string.help_widgets_desc_android_3);
		}
		
		// These help sections are hidden on every run, whatever the Android version.
		findViewById(R.id.helpShareLinkTitle).setVisibility(View.GONE);
		findViewById(R.id.helpShareLinkDesc).setVisibility(View.GONE);
		findViewById(R.id.helpSearchTitle).setVisibility(View.GONE);
		findViewById(R.id.helpSearchDesc).setVisibility(View.GONE);
		findViewById(R.id.helpPlaylistsTitle).setVisibility(View.GONE);
		findViewById(R.id.helpPlaylistsDesc).setVisibility(View.GONE);
	}
	
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			//Restart the Main app
			Intent intent = new Intent(this, MainActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			//Set the hasRunOnce flag to true, meaning that the application has been already used
			if (!Sounds.getInstance().hasRunOnce()) {
				// Same rule as the Continue button: leaving through the Up arrow also counts as
				// having seen the help.
				Sounds.getInstance().setHasRunOnce();
			}
			finish();
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
};
