/*
 * Shows the found-sounds list from SoundsFragment and, on each resume, shows a no-results notice
 * when the shared found sounds are empty, hiding it otherwise.
 */
package cat.ereza.sounds.cats.fragments;

import android.view.View;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;

public class ResultsFragment extends SoundsFragment {
	
	@Override
	public void onResume() {
		super.onResume();
		updateNotice();
	}
	
	private void updateNotice() {
		if(getView() != null && this.getView().findViewById(R.id.text_notice) != null ) {
			TextView t = (TextView) getView().findViewById(R.id.text_notice);
			if(Sounds.getInstance().getFoundSounds().size() == 0) {
				t.setText(R.string.no_found_sounds);
				t.setVisibility(View.VISIBLE);
			} else {
				t.setVisibility(View.GONE);
			}
		}
	}
}
