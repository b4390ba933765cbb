package cat.playful.sounds.ui.fragments;

import cat.playful.sounds.data.SoundsObtainer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;

import java.util.List;

/**
 * Adds only its list, all the sounds; all behaviour comes from SoundsFragment.
 */
public class AllSoundsFragment extends SoundsFragment {

    @Override
    protected List<Sound> getSounds(String query) {
        return SoundsObtainer.getSounds(query, false);
    }
}
