/*
 * Preference screen built from the preferences XML that closes itself when the language preference
 * changes, after asking the Sounds singleton to refresh its locale. Its finish override logs the
 * current option values as an analytics event, so the log is sent on that language-triggered close
 * as well as on any other finish call. An analytics session runs from onStart to onStop.
 */
package cat.ereza.sounds.cats.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.globals.SoundsGlobals;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OptionsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Set up a listener whenever a key changes
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// findPreference returns null for keys not on this screen, so changes to such keys are
		// ignored here.
		Preference pref = findPreference(key);
		if (pref != null) {
			if (pref.getKey() != null && pref.getKey().equals("language")) {
				Sounds.getInstance().refreshLocale();
				// Unregistered before finishing so no further change reaches the closing screen.
				getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
				finish();
			}
		}
	}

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
    
    @Override
    public void finish() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Show as list", String.valueOf(settings.getBoolean("show_as_list", false)));
		articleParams.put("Don't show color buttons", String.valueOf(settings.getBoolean("dont_show_color_buttons", false)));
		articleParams.put("Max volume on start", String.valueOf(settings.getBoolean("set_sound_to_max", false)));
		// An empty value means no language was chosen; the log then records the device language if
		// SUPPORTED_LANGUAGES contains it, and en otherwise.
		String lang = settings.getString("language", "");
		if (lang.equals("")) {
			if (Arrays.asList(SoundsGlobals.SUPPORTED_LANGUAGES).contains(Locale.getDefault().getLanguage())) {
				lang = Locale.getDefault().getLanguage();
			} else {
				lang = "en";
			}
		}
		articleParams.put("Language", lang);
		FlurryAgent.logEvent("Close options", articleParams);
    	
    	super.finish();
    }
}
