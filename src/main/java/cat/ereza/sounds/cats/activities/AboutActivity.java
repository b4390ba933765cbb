package cat.ereza.sounds.cats.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;

/**
 * Opens a new activity that allows the user to know the creators of this program,
 * to see the version of the application,
 * and to know where the files for the program came from.
 * 
 */
public class AboutActivity extends MyFragmentActivity {
	
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		//Set the sub-title in the ActionBarSherlock
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.app_name_short);
		actionBar.setSubtitle(getString(R.string.about_title));
		//Show an arrow to indicate that you can go back pressing the application logo
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		TextView aboutAppName = ((TextView) findViewById(R.id.aboutAppName));
		try {
			// Flag 0 asks for no extra package data; only versionName is read. If the lookup
			// fails, the name is shown without a version.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			aboutAppName.setText(getString(R.string.app_name) + " " + pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			aboutAppName.setText(getString(R.string.app_name));
		}
		
		TextView aboutSoundCreditsMain = ((TextView) findViewById(R.id.aboutSoundCreditsMain));
		// Without a LinkMovementMethod, links in this text are drawn but do not respond to taps.
		aboutSoundCreditsMain.setMovementMethod(LinkMovementMethod.getInstance());
		
		//Facebook
		findViewById(R.id.like_us_on_fb).setVisibility(View.GONE);
		
		TextView otherApps = ((TextView) findViewById(R.id.other_apps));
		otherApps.setMovementMethod(LinkMovementMethod.getInstance());
		
		// An empty description means there is no credit for that line, so both its label and its
		// description are hidden rather than showing a heading with nothing under it. The next two
		// blocks follow the same rule.
		if (getString(R.string.about_line_additional_sounds_desc).equals("")) {
			findViewById(R.id.aboutLineAdditionalSounds).setVisibility(View.GONE);
			findViewById(R.id.aboutLineAdditionalSoundsDesc).setVisibility(View.GONE);
		}
		if (getString(R.string.about_line_original_idea_desc).equals("")) {
			findViewById(R.id.aboutLineOriginalIdea).setVisibility(View.GONE);
			findViewById(R.id.aboutLineOriginalIdeaDesc).setVisibility(View.GONE);
		}
		if (getString(R.string.about_line_technical_help_desc).equals("")) {
			findViewById(R.id.aboutLineTechnicalHelp).setVisibility(View.GONE);
			findViewById(R.id.aboutLineTechnicalHelpDesc).setVisibility(View.GONE);
		}
	}
	
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			//Restart the Main app
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP reuses the MainActivity already in the back stack and closes everything
			// above it, this screen included, instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
};
