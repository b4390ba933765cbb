/*
 * Configuration screen for a home-screen widget: it builds on the parent sound activity's setup,
 * hides the volume controls and ad view, reads the widget id from the launching intent, and shows
 * a selection fragment created with that id. Static helpers store and load one string per widget
 * id in a private preferences file, and the widget provider reads that string to decide which
 * sound the widget names and plays.
 */
package cat.ereza.sounds.cats.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.activities.SoundsActivity;
import cat.ereza.sounds.cats.fragments.SelectFragment;

import com.actionbarsherlock.app.ActionBar;
import com.flurry.android.FlurryAgent;

public class SoundsAppWidgetConfigure extends SoundsActivity {

	private static final String PREFS_NAME = "cat.ereza.sounds.cats.SoundsAppWidgetProvider";
	private static final String PREF_PREFIX_KEY = "cat.ereza.sounds.cats_";
	static Fragment fragSelect;

	public SoundsAppWidgetConfigure() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		defaultOnCreate = true;
		super.onCreate(savedInstanceState);
		defaultOnCreate = false;
		
		FlurryAgent.logEvent("Configure widget", null);

		// Set before anything else so that finishing early or backing out reports cancellation,
		// which tells the widget host not to add the widget.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.main);

		//reset distracting or unwanted objects
		findViewById(R.id.volume_layout).setVisibility(View.GONE);
		findViewById(R.id.adView).setVisibility(View.GONE);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.app_name_short);
		actionBar.setSubtitle(R.string.widget_subtitle);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		// add select fragment
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Reuses the fragment the fragment manager kept when the activity was recreated, so a
		// second copy is not added to R.id.tabs.
		fragSelect = getSupportFragmentManager().findFragmentByTag("select");
		if (fragSelect == null) {
			fragSelect = new SelectFragment(mAppWidgetId);
			ft.add(R.id.tabs, fragSelect, "select");
		} else {
			ft.attach(fragSelect);
		}
		ft.commit();

	}

	static void deleteTitlePref(Context context, int appWidgetId) {
		return;
	}

	public static void saveTitlePref(Context context, int appWidgetId,
			String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		// One entry per widget: id 42 is stored under the prefix followed by 42, and commit writes
		// synchronously before returning.
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
		prefs.commit();
	}

	public static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A widget with no stored entry yields an empty string rather than null, so callers can
		// call equals on the result directly.
		String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
		if (prefix != null) {
			return prefix;
		} else {
			return "";
		}
	}

}
