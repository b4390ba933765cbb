/*
 * Search results screen: for a search intent it filters the sound list by the query, stores the
 * matches in the Sounds singleton and logs the query with the result count, then shows them in a
 * results fragment. Matching is word by word on text that is lowercased and stripped of accents
 * and some punctuation, so a sound matches only if every query word occurs in its name plus search
 * text. The home button returns to the main screen, and new searches from this screen are refused.
 */
package cat.ereza.sounds.cats.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.fragments.ResultsFragment;
import cat.ereza.sounds.cats.helpers.Sound;
import cat.ereza.sounds.cats.util.Normalizer;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends SoundsActivity {
	
	static Fragment fragResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String query = "";
		// For any other action the query stays empty, so the subtitle shows the label followed by
		// a space and nothing else.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);

			searchSound(query);
			
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Search string", query);
			articleParams.put("Number of results", Integer.toString(Sounds.getInstance().getFoundSounds().size()));
			FlurryAgent.logEvent("Search sound", articleParams);
		}

		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.app_name_short);
		ab.setSubtitle(getString(R.string.search_results_for) + " " + query);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
    	// Looked up by tag first, so a recreated screen reattaches the existing fragment instead
    	// of adding a second one.
    	fragResults = this.getSupportFragmentManager().findFragmentByTag("results");
    	if (fragResults == null) {
    		fragResults = new ResultsFragment();
    		ft.add(R.id.tabs, fragResults, "results");
    	} else {
    		ft.attach(fragResults);
    	}

		ft.commit();
	}

	private void searchSound(String query) {
		// Split on single spaces: an empty query gives one empty word, which every text contains,
		// so all sounds match; double spaces add empty words that match as well.
		String[] words = removeDiacriticalMarks(query.toLowerCase()).split(" ");
		List<Sound> foundSounds = new ArrayList<Sound>();
		
		for (int i = 0; i < Sounds.getInstance().getSoundsEnum().size(); i++) {
			boolean found = true;
			String cadena = getString(Sounds.getInstance().getSoundsEnum().get(i).getNameString()) + " " +
			getString(Sounds.getInstance().getSoundsEnum().get(i).getSearchText());
			
			for (int j = 0; j < words.length; j++){
				// Each word must appear as a substring, in any order: the query "cat black"
				// matches a text containing "black cats", since both words occur in it.
				if (!removeDiacriticalMarks(cadena.toLowerCase()).contains(words[j])) {
					found = false;
				}
			}
			if (found) {
				foundSounds.add(Sounds.getInstance().getSoundsEnum().get(i));
			}
		}
		Sounds.getInstance().setFoundSounds(foundSounds);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(SearchActivity.this, MainActivity.class);
			// CLEAR_TOP returns to an existing main screen rather than stacking a new one on top
			// of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SearchActivity.this.finish();
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search dialog from opening on top of the results.
		return false;
	}

	public String removeDiacriticalMarks(String string) {
		// After NFD decomposition the replaceAll drops combining marks and keeps the base letters;
		// then ¡, ¿ and apostrophes are removed, so "l'avi" and "lavi" compare equal.
		return Normalizer.normalize(string, Normalizer.Form.NFD)
				.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace("¡", "").replace("¿","").replace("'","");
	}
}
