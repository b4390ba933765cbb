/*
 * Backs the drag-and-drop playlist screen with the current playlist held by the Sounds singleton.
 * Drag moves and swipe removals arrive through onDrop and onRemove, and each edits the list and
 * then saves it. getView fills each row with the sound's name and wires a remove icon. That icon
 * deletes the row, saves, redraws the list, switches between the list and the empty notice, and
 * sets the enabled state of the four playlist buttons through handleButtonStatus.
 */
package cat.ereza.sounds.cats.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.activities.MainActivity;

import com.bugsense.trace.BugSenseHandler;
import com.ericharlow.DragNDrop.DragNDropListView;
import com.ericharlow.DragNDrop.DropListener;
import com.ericharlow.DragNDrop.RemoveListener;

import java.util.List;
import java.util.Locale;

public class PlaylistAdapter extends BaseAdapter implements RemoveListener, DropListener
{
    private Context mContext;
    
    public PlaylistAdapter( Context c)
    {
        mContext = c;
    }
    
    /**
     * Moves an item by removing it and reinserting it at the target index; for [A,B,C,D] with from
     * 0 and to 2, removal gives [B,C,D] and insertion gives [B,C,A,D].
     */
    @Override
    public void onDrop( int from, int to)
    {
        // Guard against a source index out of range
        if( from < getPlaylist().size())
        {
            // Save the element to be moved
            Sound temp = getPlaylist().get( from);
            // Remove the element
            getPlaylist().remove( from);
            // Insert the element to be moved
            getPlaylist().add( to, temp);
            Sounds.getInstance().saveCurrentPlaylist();
        }
    }
    
    /**
     * Each call asks the singleton again rather than holding a reference, so edits made elsewhere
     * are seen on the next call.
     */
    private List< Sound> getPlaylist()
    {
        return Sounds.getInstance().getCurrentPlaylist();
    }
    
    /**
     * Indexes outside 0..size-1 are ignored silently, so a stale removal event cannot throw.
     */
    @Override
    public void onRemove( int which)
    {
        if( which < 0 || which >= getPlaylist().size())
            return;
        getPlaylist().remove( which);
        Sounds.getInstance().saveCurrentPlaylist();
    }
    
    @Override
    public int getCount()
    {
        return getPlaylist().size();
    }
    
    @Override
    public Object getItem( int position)
    {
        return getPlaylist().get( position);
    }
    
    @Override
    public long getItemId( int position)
    {
        // The item id is just the position, so ids shift whenever items are moved or removed.
        return position;
    }
    
    @Override
    public View getView( final int position, View convertView, ViewGroup parent)
    {
        // Refresh the locale if it has been modified
        if( !Locale.getDefault().equals( Sounds.getInstance().getLocale()))
        {
            Sounds.getInstance().refreshLocale();
        }
        ViewHolder vh;
        // Recycled rows already carry their ViewHolder; only freshly inflated rows need one
        // created and tagged.
        if( convertView != null)
        {
            vh = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from( mContext).inflate( R.layout.playlist_view, null);
            vh = new ViewHolder();
            vh.setView( convertView);
            convertView.setTag( vh);
        }
        
        // Tag the "remove from playlist" icon with the item's position
        View button = convertView.findViewById( R.id.remove_from_playlist);
        // The position is stored on the button and read back at click time, so a recycled row's
        // button always refers to the position it was last bound to.
        button.setTag( position);
        
        // A new listener is attached on every bind, replacing the one left over from the row's
        // previous position.
        convertView.findViewById( R.id.remove_from_playlist).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v)
            {
                // First, stop playing the sound (if we were)
                Sounds.getInstance().stopPlaying();
                
                // The name is read before removal, because afterwards the same index points at the
                // next item or past the end.
                String name = mContext.getString( Sounds.getInstance().getCurrentPlaylist()
                        .get( (Integer) v.getTag()).getNameString());
                
                // Now delete the item
                Sounds.getInstance().getCurrentPlaylist().remove( ( (Integer) v.getTag()).intValue());
                Sounds.getInstance().saveCurrentPlaylist();
                
                Toast.makeText( v.getContext(),
                                mContext.getString( R.string.deleted_from_playlist) + " " + name,
                                Toast.LENGTH_SHORT).show();
                
                // Update the view
                if( v.getParent() == null)
                {
                    BugSenseHandler.log( "Null things", new RuntimeException(
                            "CONTROLLED: playList v.getParent was null!"));
                }
                else
                {
                    if( v.getParent().getParent() == null)
                    {
                        BugSenseHandler.log( "Null things", new RuntimeException(
                                "CONTROLLED: playList v.getParent.getParent was null!"));
                    }
                    else
                    {
                        ( (DragNDropListView) v.getParent().getParent()).invalidateViews();
                    }
                }
                
                // If we left the playlist empty, let's refresh it to show the "empty" message,
                // otherwise show the list
                TextView tview = (TextView) v.getRootView().findViewById( R.id.text_notice);
                DragNDropListView listView = (DragNDropListView) v.getRootView().findViewById( R.id.playlist);
                // An empty playlist hides the list and shows the no-playlist notice; otherwise the
                // visibility of both is reversed.
                if( Sounds.getInstance().getCurrentPlaylist().size() == 0)
                {
                    tview.setText( R.string.no_playlist);
                    tview.setVisibility( View.VISIBLE);
                    listView.setVisibility( View.GONE);
                }
                else
                {
                    tview.setVisibility( View.GONE);
                    listView.setVisibility( View.VISIBLE);
                }
                
                // Enable or disable the playlist buttons depending on whether the playlist is empty
                handleButtonStatus( v);
            }
        } );
        
        // Load item
        vh.setId( getPlaylist().get( position).getNameString());
        Sound currentSound = Sounds.getInstance().findSoundById( vh.getId());
        View view = vh.getView();
        
        TextView tview = (TextView) view.findViewById( R.id.playlist_text);
        tview.setText( currentSound.getNameString());
        
        return convertView;
    }
    
    /**
     * Enables the clear, play/stop, save and share buttons only when the playlist is non-empty. It
     * then resets play/stop to the play icon and the play action, since removing an item has
     * already stopped playback.
     */
    private void handleButtonStatus( View v)
    {
        if( Sounds.getInstance().getCurrentPlaylist().size() == 0)
        {
            ((ImageButton)v.getRootView().findViewById( R.id.button_clear)).setEnabled( false);
            ((ImageButton)v.getRootView().findViewById( R.id.button_play_stop)).setEnabled( false);
            ((ImageButton)v.getRootView().findViewById( R.id.button_save)).setEnabled( false);
            ((ImageButton)v.getRootView().findViewById( R.id.button_share)).setEnabled( false);
        }
        else
        {
            ((ImageButton)v.getRootView().findViewById( R.id.button_clear)).setEnabled( true);
            ((ImageButton)v.getRootView().findViewById( R.id.button_play_stop)).setEnabled( true);
            ((ImageButton)v.getRootView().findViewById( R.id.button_save)).setEnabled( true);
            ((ImageButton)v.getRootView().findViewById( R.id.button_share)).setEnabled( true);
        }
        // Change back the icon and action for the PLAY button
        ((ImageButton)v.getRootView().findViewById( R.id.button_play_stop)).setImageResource( R.drawable.ic_play);
        ((ImageButton)v.getRootView().findViewById( R.id.button_play_stop)).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v)
            {
                // Play the current playlist
                MainActivity.passPlayPlaylist();
            }
        } );
    }
    
}
