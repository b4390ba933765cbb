package cat.ereza.sounds.cats.fragments;

/**
 * Adds nothing of its own; all behaviour comes from SoundsFragment.
 */
public class AllSoundsFragment extends SoundsFragment {

}
