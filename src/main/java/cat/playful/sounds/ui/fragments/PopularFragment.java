/*
 * Shows the popular-sounds list by fetching rankings from the server in the background. The
 * loading layout is visible until the fetch finishes. The background step keeps only server
 * entries that also exist in the local database, copies their popularity onto the local entity and
 * resolves their resource ids from the id. On the main thread a successful result replaces the
 * inherited sounds list and refreshes the adapter; a null result shows the error layout instead.
 * Play-state events show or dismiss a snackbar with a stop action. On pause the sticky
 * display-settings event is removed.
 */
package cat.playful.sounds.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cat.playful.sounds.R;
import cat.playful.sounds.backend.ServerAccess;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.ui.fragments.abstracts.SoundsFragment;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.ResourceUtils;
import cat.playful.sounds.utils.UiUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopularFragment extends SoundsFragment {

    private Snackbar snackBar;
    private View loadingLayout;
    private View errorLayout;
    /**
     * Last successful server result; getSounds returns it, and it starts as an empty list until
     * the fetch completes.
     */
    private List<Sound> serverSounds;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loadingLayout = view.findViewById(R.id.sounds_loading_layout);
        errorLayout = view.findViewById(R.id.sounds_error_layout);
        // The list and the empty view are hidden so only the loading layout shows until
        // onPostExecute decides between results and error.
        soundsRecyclerView.setVisibility(View.GONE);
        soundsEmptyLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(soundsEmptyLayout, 0, 0, 0);
        UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(errorLayout, 0, 0, 0);

        serverSounds = new ArrayList<>();
        loadPopularSounds();

        return view;
    }

    private void loadPopularSounds() {
        new AsyncTask<Void, Void, List<Sound>>() {

            @Override
            protected List<Sound> doInBackground(Void... voids) {
                // A null return is how a failed fetch is reported; it is passed through so
                // onPostExecute shows the error layout.
                List<Sound> serverSounds = ServerAccess.getPopularSounds();
                if (serverSounds != null) {
                    List<Sound> finalSounds = new ArrayList<>();
                    for (Sound serverSound : serverSounds) {
                        // Server entries without a matching local row are dropped. Example: five
                        // ranked ids with two unknown locally yield three sounds, in server order.
                        Sound localSoundEntity = DatabaseHelper.getHelper().getDaoSession().getSoundDao().load(serverSound.getId());
                        if (localSoundEntity != null) {
                            localSoundEntity.setPopularity(serverSound.getPopularity());
                            localSoundEntity.setStringResourceId(ResourceUtils.getStringResourceIdFromName(localSoundEntity.getId()));
                            localSoundEntity.setSoundResourceId(ResourceUtils.getSoundResourceIdFromName(localSoundEntity.getId()));
                            localSoundEntity.setImageResourceId(ResourceUtils.getImageResourceIdFromName(localSoundEntity.getId()));
                            finalSounds.add(localSoundEntity);
                        }
                    }
                    return finalSounds;
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Sound> serverSounds) {
                if (serverSounds != null) {
                    PopularFragment.this.serverSounds = serverSounds;
                    // The inherited list is cleared and refilled in place, since the adapter holds
                    // that same list object.
                    PopularFragment.this.sounds.clear();
                    PopularFragment.this.sounds.addAll(PopularFragment.this.serverSounds);
                    PopularFragment.this.soundsAdapter.notifyDataSetChanged();
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    // The base class then chooses between the list and the empty view, for example
                    // when every server entry was dropped.
                    PopularFragment.this.setLayoutState();
                } else {
                    soundsRecyclerView.setVisibility(View.GONE);
                    soundsEmptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackEnterView(requireActivity(), "Popular sounds screen");
        getActivity().setTitle(R.string.title_popular);
    }

    @Override
    public void onPause() {
        // Removing the sticky display-settings event means a later screen only sees it again if
        // the settings change again.
        EventBus.getDefault().removeStickyEvent(EventStickyDisplaySettingsChanged.class);
        super.onPause();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final EventShowHideSnackbar eventShowHideSnackbar) {
        // A show event builds an indefinite snackbar titled with the playing sound's name and a
        // stop action; a hide event dismisses the current one and clears the reference so a second
        // hide does nothing.
        if (eventShowHideSnackbar.isShow()) {
            snackBar = Snackbar.make(getView().findViewById(R.id.internal_snackbar_container), getString(eventShowHideSnackbar.getSound().getStringResourceId()),
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.button_stop, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundsPlayer.stopPlaying();
                    AnalyticsHelper.trackEvent("stop_playing", "id", eventShowHideSnackbar.getSound().getId());
                }
            }).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.color_primary_light));
            ((TextView) snackBar.getView().findViewById(R.id.snackbar_text)).setMaxLines(1);
            UiUtils.applyWindowInsetsForSnackbar(snackBar);
            snackBar.show();
        } else if (snackBar != null) {
            snackBar.dismiss();
            snackBar = null;
        }
    }

    @Override
    protected List<Sound> getSounds(String filterText) {
        // Ignores the filter text: this returns the server list whenever sounds is non-null, and
        // an empty list otherwise.
        return sounds == null ? new ArrayList<Sound>() : serverSounds;
    }

    @Override
    protected boolean mustShowSections() {
        // Popular results are shown as one flat ranked list with popularity values, not grouped in
        // sections.
        return false;
    }

    @Override
    protected boolean mustShowPopularity() {
        return true;
    }

}
