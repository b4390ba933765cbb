/*
 * Supplies the two pages of the main screen's pager: position 0 is the all-sounds fragment and
 * position 1 is the favorites fragment. Each page's title is read from string resources through
 * the application instance. getCount fixes the page count at 2, and both getItem and getPageTitle
 * return null for any other position.
 */
package cat.playful.sounds.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.ui.fragments.AllSoundsFragment;
import cat.playful.sounds.ui.fragments.FavoritesFragment;

/**
 * Pager adapter used in the main activity.
 *
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment instance is created on every call; the FragmentStatePagerAdapter base
        // class decides when getItem is called.
        if (position == 0) {
            return new AllSoundsFragment();
        } else if (position == 1) {
            return new FavoritesFragment();
        }

        // Just in case return null
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(position == 0) {
            return SoundsApplication.getInstance().getString(R.string.main_tab_all_sounds);
        } else if (position == 1) {
            return SoundsApplication.getInstance().getString(R.string.main_tab_favorites);
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
