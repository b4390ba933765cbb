/*
 * Shows the favorites list that SoundsFragment provides, and shows or hides an empty-list notice
 * from the shared favorites collection on each resume and after each removal.
 */
package cat.ereza.sounds.cats.fragments;

import android.view.View;
import android.widget.TextView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;

public class FavoritesFragment extends SoundsFragment {
	
	@Override
	public void onResume() {
		super.onResume();
		updateNotice();
	}
	
	@Override
	protected void removeFromFavorites() {
		super.removeFromFavorites();
		updateNotice();
	}
	
	private void updateNotice() {
		// Nothing happens before the view exists or when the layout has no text_notice.
		if(getView() != null && this.getView().findViewById(R.id.text_notice) != null ) {
			TextView t = (TextView) getView().findViewById(R.id.text_notice);
			if(Sounds.getInstance().getFavorites().size() == 0) {
				t.setText(R.string.no_favorites);
				t.setVisibility(View.VISIBLE);
			} else {
				t.setVisibility(View.GONE);
			}
		}
	}
}
