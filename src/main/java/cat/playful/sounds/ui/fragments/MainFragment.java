/*
 * Hosts a two-tab pager, with all sounds at position 0 and favorites at 1, plus the action-bar
 * menu. The last chosen tab is stored in shared preferences under "last_tab", and each tab view is
 * reported to analytics with a label that depends on whether the host is SelectForWidgetActivity.
 * Search state lives in two fields that are saved across recreation and decide which menu items
 * are inflated. Opening or closing search rebuilds the menu and posts EventSearchViewExpanded.
 * While resumed, the fragment is registered on EventBus to close search and to show or hide a
 * stop-playback snackbar.
 */
package cat.playful.sounds.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.events.EventCloseActionView;
import cat.playful.sounds.events.EventPlayRandomSound;
import cat.playful.sounds.events.EventSearchViewExpanded;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.adapters.MainPagerAdapter;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A {@link Fragment} that manages a search menu and a tab layout
 * to show different sounds in each tab and a search view to search
 * for a certain sound in the {@link MainActivity}
 * or {@link cat.playful.sounds.ui.activities.SelectForWidgetActivity}.
 */
public class MainFragment extends Fragment {

    /**
     * These tag names are what gets stored under "last_tab". The converters below map them to
     * pager positions 0 and 1.
     */
    private static final String TAB_ALL_SOUNDS = "all_sounds";
    private static final String TAB_FAVORITES = "favorites";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_IS_SEARCH_OPEN = "isSearchOpen";
    private static final String STATE_CURRENT_SEARCH_TEXT = "currentSearchText";

    private MainPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    /**
     * Holds the snackbar that is showing so a later hide event can dismiss it. It is null when
     * none is shown.
     */
    private Snackbar snackBar;

    /**
     * isSearchOpen decides which items onCreateOptionsMenu keeps. currentSearchText is returned by
     * getCurrentSearchQuery and reset to null by closeSearch.
     */
    private boolean isSearchOpen;
    private String currentSearchText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        // Uses the child manager because the tab pages are nested in this fragment. The adapter is
        // created once here and attached again in each onCreateView.
        sectionsPagerAdapter = new MainPagerAdapter(getChildFragmentManager());

        if (savedInstanceState != null) {
            isSearchOpen = savedInstanceState.getBoolean(STATE_IS_SEARCH_OPEN);
            currentSearchText = savedInstanceState.getString(STATE_CURRENT_SEARCH_TEXT);
        } else {
            // On first creation, search starts closed with no text.
            isSearchOpen = false;
            currentSearchText = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Set up the ViewPager with the sections adapter.
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // Keeps every page alive instead of destroying off-screen tabs, so both tabs keep their
        // state while the user swipes.
        viewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

        // Give the TabLayout the ViewPager
        final TabLayout tabLayout = rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Restores the stored tab, and a missing or unknown tag falls back to 0. This runs before
        // the listener is added, so restoring does not fire onPageSelected, and onResume reports
        // the view instead.
        viewPager.setCurrentItem(getTabPositionFromTagName(
                SharedPreferencesUtils.getString("last_tab", TAB_ALL_SOUNDS)));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // For example, selecting position 1 stores "favorites" and, in MainActivity,
                // reports "Main screen - Favorites tab".
                String tabTagName = getTagNameFromTabPosition(position);
                SharedPreferencesUtils.setString("last_tab", tabTagName);
                AnalyticsHelper.trackEnterView(requireActivity(), getAnalyticsEventFromTagName(tabTagName));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_IS_SEARCH_OPEN, isSearchOpen);
        outState.putString(STATE_CURRENT_SEARCH_TEXT, currentSearchText);
    }

    /**
     * The inverse of getTagNameFromTabPosition. Any tag other than the two known ones, null
     * included, gives 0.
     */
    private int getTabPositionFromTagName(String tag) {
        if (TAB_ALL_SOUNDS.equals(tag)) {
            return 0;
        } else if (TAB_FAVORITES.equals(tag)) {
            return 1;
        }

        // Default value
        return 0;
    }

    /**
     * For example, SelectForWidgetActivity with "favorites" gives "Widget screen - Favorites tab".
     * Any other host, including a detached null activity, uses the "Main screen" prefix.
     */
    private String getAnalyticsEventFromTagName(String tag) {
        String returnString = "Main screen";

        if (getActivity() instanceof SelectForWidgetActivity) {
            returnString = "Widget screen";
        }

        returnString += " - ";

        if (TAB_ALL_SOUNDS.equals(tag)) {
            return returnString + "All sounds tab";
        } else if (TAB_FAVORITES.equals(tag)) {
            return returnString + "Favorites tab";
        }

        // Default value
        return returnString + "All sounds tab";
    }

    /**
     * Every position except 1 maps to the all-sounds tab.
     */
    private String getTagNameFromTabPosition(int tabPosition) {
        if (tabPosition == 1) {
            return TAB_FAVORITES;
        }

        return TAB_ALL_SOUNDS;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.menu_search_collapsed) {
            openSearch();
        } else if (id == R.id.menu_random_sound) {
            // Asks for a random sound, passing true only when the favorites tab at position 1 is
            // current.
            EventBus.getDefault().post(new EventPlayRandomSound(viewPager.getCurrentItem() == 1));
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSearch() {
        isSearchOpen = true;

        // Update all menu elements
        getActivity().supportInvalidateOptionsMenu();

        EventBus.getDefault().post(new EventSearchViewExpanded(true));
    }

    private void closeSearch() {
        isSearchOpen = false;
        // Clearing the text and then rebuilding the menu restores the random-sound item under
        // MainActivity.
        currentSearchText = null;

        // Update all menu elements
        requireActivity().invalidateOptionsMenu();

        EventBus.getDefault().post(new EventSearchViewExpanded(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the stored tab here, because the tab restore in onCreateView does not trigger
        // onPageSelected.
        AnalyticsHelper.trackEnterView(requireActivity(), getAnalyticsEventFromTagName(SharedPreferencesUtils.getString("last_tab", TAB_ALL_SOUNDS)));

        // Registered only between onResume and onPause. EventBus delivers a pending sticky
        // snackbar event at registration, so the snackbar reappears when the fragment returns.
        EventBus.getDefault().register(this);

        // MainActivity gets the short app name as its title, and any other host gets the selection
        // title.
        if (getActivity() instanceof MainActivity) {
            getActivity().setTitle(R.string.app_name_short);
        } else {
            getActivity().setTitle(R.string.title_select);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        // Removes the sticky display-settings event on pause so subscribers that register later do
        // not receive it again.
        EventBus.getDefault().removeStickyEvent(EventStickyDisplaySettingsChanged.class);
        super.onPause();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCloseActionView event) {
        closeSearch();
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventShowHideSnackbar event) {
        // On show, builds an indefinite snackbar that displays the sound's name string. Its stop
        // button stops playback and logs the sound id.
        if (event.isShow()) {
            snackBar = Snackbar.make(getView().findViewById(R.id.snackbar_container),
                    getString(event.getSound().getStringResourceId()), Snackbar.LENGTH_INDEFINITE).setAction(
                    R.string.button_stop, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundsPlayer.stopPlaying();
                            AnalyticsHelper.trackEvent("stop_playing", "id", event.getSound().getId());
                        }
                    });
            snackBar.setBackgroundTint(ContextCompat.getColor(getActivity(), R.color.snackbar_bg_color));
            snackBar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.snackbar_action_color));
            snackBar.setTextColor(ContextCompat.getColor(getActivity(), R.color.snackbar_fg_color));
            View snackbarView = snackBar.getView();

            // Set max lines for text
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // Limits the snackbar message to one line.
            textView.setMaxLines(1);

            UiUtils.applyWindowInsetsForSnackbar(snackBar);

            snackBar.show();
        } else {
            // A hide event is ignored when no snackbar exists. Resetting the field makes a
            // repeated hide do nothing.
            if (snackBar != null) {
                snackBar.dismiss();
                snackBar = null;
            }
        }
    }

    /**
     * Removes the search item every time. The random-sound item stays only when search is closed
     * and the host is MainActivity, which is why openSearch and closeSearch invalidate the menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_main, menu);

        // We don't need certain menu items
        if (isSearchOpen || !(getActivity() instanceof MainActivity)) {
            menu.removeItem(R.id.menu_random_sound);
        }
        menu.removeItem(R.id.menu_search_collapsed);
    }

    /**
     * Returns null when no search text is set. The value is cleared by closeSearch and restored
     * from saved state.
     */
    public String getCurrentSearchQuery() {
        return currentSearchText;
    }

    private String getAnalyticsSearchType() {
        // Gives "widget_screen" for SelectForWidgetActivity and "main_screen" for any other host,
        // including a null activity.
        return getActivity() instanceof SelectForWidgetActivity ? "widget_screen" : "main_screen";
    }
}
