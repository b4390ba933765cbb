/*
 * Lists only the favorite sounds, fetched through SoundsObtainer with the second argument set to
 * true, on top of the shared list handling in SoundsFragment. It also changes the empty-state view
 * so that it reads as "no favorites" when nothing is saved and no search is active, and as "no
 * search results" otherwise.
 */
package cat.playful.sounds.ui.fragments;

import android.widget.ImageView;
import android.widget.TextView;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsObtainer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;

import java.util.List;

/**
 * A {@link SoundsFragment} that contains the user's favorite sounds.
 */
public class FavoritesFragment extends SoundsFragment {

    @Override
    protected void setLayoutState() {
        super.setLayoutState();

        // A null query means no search is active. The else branch also runs when the list has
        // items, so the empty layout carries the search wording unless both conditions hold.
        if (sounds.isEmpty() && getCurrentSearchQuery() == null) {
            // No favorites found
            ((ImageView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_image)).setImageResource(R.drawable.ic_vector_favorite_on);
            ((TextView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_text)).setText(R.string.no_favorites_found);
        } else {
            // Searching and no results found
            ((ImageView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_image)).setImageResource(R.drawable.ic_vector_search);
            ((TextView) soundsEmptyLayout.findViewById(R.id.sounds_empty_layout_text)).setText(R.string.app_search_no_results_found);
        }
    }

    @Override
    protected List<Sound> getSounds(String query) {
        // The query is passed through unchanged, and true is the second argument for this
        // favorites list.
        return SoundsObtainer.getSounds(query, true);
    }
}
