/*
 * Builds the shared sound-browsing screen. On view creation it reads the "show_as_list" preference
 * and inflates either a grid or a list, then gives that view an adapter over the host activity, a
 * click listener and a context menu. A long press records the pressed sound as the activity's
 * current sound and trims the inflated menu to the options that fit it. The chosen item is then
 * forwarded to a matching SoundsActivity method. Favorite changes and resuming both invalidate
 * whichever of the grid or list exists, so the rows are redrawn. Subclasses override the two
 * initialize methods to change what a tap does.
 */
package cat.ereza.sounds.cats.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.activities.SoundsActivity;
import cat.ereza.sounds.cats.helpers.ImageAdapter;
import cat.ereza.sounds.cats.helpers.ListAdapter;
import cat.ereza.sounds.cats.helpers.OnSoundListClickListener;
import cat.ereza.sounds.cats.helpers.ViewHolder;
import cat.ereza.sounds.cats.util.Timer;

/**
 * Superclass fragment for sound lists.
 */
public class SoundsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Choose grid or list layout depending on user preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference reads as false, so the grid is the default layout.
        boolean show_as_list = preferences.getBoolean("show_as_list", false);

        View view;
        // The timer is created after inflation, so each labelled print brackets only the adapter
        // and listener setup, not the inflate call.
        Timer t;

        if (show_as_list) {
            view = inflater.inflate(R.layout.sounds_list, container, false);
            t = new Timer();
            // Only one of the two layouts is inflated per view, so only one of the ids list and
            // grid can be found; later lookups test both for null.
            initializeListButtons(view.findViewById(R.id.list));
            t.print("FRAG init list");
        }
        else {
            view = inflater.inflate(R.layout.sounds_grid, container, false);
            t = new Timer();
            initializeGridButtons(view.findViewById(R.id.grid));
            t.print("FRAG init grid");
        }
        return view;
    }

    /**
     * Populates a view with a grid of sound buttons.
     * @param view The view to be populated
     */
    protected void initializeGridButtons(View view) {
        // The cast requires the passed view to be a GridView. Registering it for a context menu
        // routes its long presses to onCreateContextMenu below.
        GridView gridview = (GridView) view;
        gridview.setAdapter(new ImageAdapter(this.getSoundsActivity(), this));
        gridview.setOnItemClickListener(new OnSoundListClickListener(this));
        registerForContextMenu(gridview);
    }

    /**
     * Populates a view with a list of sound buttons.
     * @param view The view to be populated
     */
    protected void initializeListButtons(View view) {
        // Same setup as the grid version, but with a ListAdapter and a ListView cast.
        ListView listView = (ListView) view;
        listView.setAdapter(new ListAdapter(this.getSoundsActivity(), this));
        listView.setOnItemClickListener(new OnSoundListClickListener(this));
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because only AdapterViews are registered for context menus here. The
        // pressed row's tag must be a ViewHolder, whose id is used to look up the sound.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ViewHolder vh = (ViewHolder) info.targetView.getTag();

        // This must run before the checks below and before any item is chosen: those checks and
        // the actions in onContextItemSelected take no sound argument and work from this current
        // sound.
        getSoundsActivity().setCurrentSound(
                Sounds.getInstance().findSoundById(vh.getId())
        );

        // Show the right context menu
        getActivity().getMenuInflater().inflate(R.menu.context_menu, menu);

        // Check if it's a favorite or not, and hide the corresponding option
        if ( Sounds.getInstance().getFavorites().contains( getSoundsActivity().getCurrentSound() ) )
            menu.removeItem(R.id.add_favorite);
        else
            menu.removeItem(R.id.remove_favorite);

        // A sound with no video resource loses the video option.
        if (getSoundsActivity().getCurrentSound().getVideoResource()==null)
            menu.removeItem(R.id.show_video);

        if (Sounds.getInstance().getLastTab().equals("playlist"))
            menu.removeItem(R.id.add_to_playlist);
        // Share-link and add-to-playlist are removed on every call, whatever the last tab.
        menu.removeItem(R.id.share_sound_link);
        menu.removeItem(R.id.add_to_playlist);

        // Set context header name
        menu.setHeaderTitle(getSoundsActivity().getCurrentSound().getNameString());

    }

    /**
     * Every handled id returns true. Any other id falls through to the superclass, and its result
     * is returned instead.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId())
        {
            case R.id.add_favorite:
                this.addToFavorites();
                break;
            case R.id.remove_favorite:
                this.removeFromFavorites();
                break;
            case R.id.show_video:
                getSoundsActivity().showVideo();
                break;
            case R.id.add_to_playlist:
                getSoundsActivity().addToPlaylist();
                break;
            case R.id.repeated_play:
                getSoundsActivity().playEternallyOption();
                break;
            case R.id.phone_ringtone:
                getSoundsActivity().setPhoneRingtone();
                break;
            case R.id.notification_ringtone:
                getSoundsActivity().setNotificationRingtone();
                break;
            case R.id.alarm_ringtone:
                getSoundsActivity().setAlarmRingtone();
                break;
            case R.id.contact_ringtone:
                getSoundsActivity().setContactRingtone();
                break;
            case R.id.share_sound:
                getSoundsActivity().shareSoundOption();
                break;
            case R.id.share_sound_link:
                getSoundsActivity().shareSoundLinkOption();
                break;
            case R.id.prank_mode:
                getSoundsActivity().prankMode();
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Adds current sound to favorites and invalidates views to cause them to be redrawn.
     */
    protected void addToFavorites() {
        getSoundsActivity().addToFavorites();

        // Only one of grid or list exists in the inflated layout, so either lookup may return
        // null. getView() must be non-null, so this is only valid while the fragment's view
        // exists.
        GridView gridview = ((GridView) getView().findViewById(R.id.grid));
        if (gridview!=null)
            gridview.invalidateViews();
        ListView listview = ((ListView) getView().findViewById(R.id.list));
        if (listview!=null)
            listview.invalidateViews();
    }

    /**
     * Removes current sound from favorites and invalidates views to cause them to be redrawn.
     */
    protected void removeFromFavorites() {
        getSoundsActivity().removeFromFavorites();

        GridView gridview = ((GridView) getView().findViewById(R.id.grid));
        if (gridview!=null)
            gridview.invalidateViews();
        ListView listview = ((ListView) getView().findViewById(R.id.list));
        if (listview!=null)
            listview.invalidateViews();
    }

    @Override
    public void onResume() {
        // Upon resume, invalidate the views so they get redrawn.
        super.onResume();

        // Invalidating on resume makes every visible row rebind from its adapter when the fragment
        // comes back.
        GridView gridview = ((GridView) getView().findViewById(R.id.grid));
        if (gridview!=null)
            gridview.invalidateViews();
        ListView listview = ((ListView) getView().findViewById(R.id.list));
        if (listview!=null)
            listview.invalidateViews();
    }

    /**
     * @return Reference to the parent activity, with appropriated casting
     */
    protected SoundsActivity getSoundsActivity() {
        // The cast throws if the host is not a SoundsActivity. Before the fragment is attached,
        // getActivity() is null, so the result is null too.
        return (SoundsActivity) super.getActivity();
    }

}
