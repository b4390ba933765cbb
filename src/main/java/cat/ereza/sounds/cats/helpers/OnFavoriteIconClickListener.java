/*
 * Handles taps on a sound row's favorite icon: it finds the row's Sound through the ViewHolder
 * tagged on the icon's parent, then either removes or adds it to the favorites kept by the Sounds
 * singleton. It shows a toast, logs an analytics event and redraws the list. The constructor flag
 * decides once, per listener instance, which of the two actions every click performs.
 */
package cat.ereza.sounds.cats.helpers;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class OnFavoriteIconClickListener implements View.OnClickListener
{
    /**
     * Fixed at construction; true makes every click remove the sound from favorites, false makes
     * every click add it.
     */
    boolean toRemove = false;
    
    public OnFavoriteIconClickListener( boolean toRemove)
    {
        this.toRemove = toRemove;
    }
    
    @Override
    public void onClick( View v)
    {
        // Relies on the layout: the icon's direct parent is the row view, and that row carries the
        // ViewHolder as its tag.
        ViewHolder vh = (ViewHolder) ( (View) v.getParent()).getTag();
        // The holder's id is resolved back to the shared Sound instance, so the name and analytics
        // key come from the catalogue entry.
        Sound currentSound = Sounds.getInstance().findSoundById( vh.getId());
        
        if( toRemove)
        {
            Toast.makeText( v.getContext(),
                            Sounds.getInstance().getString( R.string.deleted_from_favorites) + " "
                                    + Sounds.getInstance().getString( currentSound.getNameString()),
                            Toast.LENGTH_SHORT).show();
            
            Map<String,String> params = new HashMap<String,String>();
            params.put( "Sound", currentSound.getName());
            FlurryAgent.logEvent( "Remove from favorites", params);
            
            // Removal happens after the toast and log, because both read the sound's name from
            // currentSound.
            Sounds.getInstance().removeFromFavorites( currentSound);
            
            // If we left the Favorites view empty, let's refresh it to show the "empty" message
            if( Sounds.getInstance().getLastTab().equals( "favorites")
                    && Sounds.getInstance().getFavorites().size() == 0)
            {
                // The list is looked up from the root view and may be absent from the current
                // layout, so the null check skips the empty-state swap instead of failing.
                ListView lv = (ListView) v.getRootView().findViewById( R.id.list);
                if( lv != null)
                {
                    TextView tview = (TextView) v.getRootView().findViewById( R.id.text_notice);
                    tview.setText( R.string.no_favorites);
                    tview.setVisibility( View.VISIBLE);
                    lv.setVisibility( View.GONE);
                }
            }
        }
        else
        {
            Toast.makeText( v.getContext(),
                            Sounds.getInstance().getString( R.string.added_to_favorites) + " "
                                    + Sounds.getInstance().getString( currentSound.getNameString()),
                            Toast.LENGTH_SHORT).show();
            
            Map<String,String> params = new HashMap<String,String>();
            params.put( "Sound", currentSound.getName());
            FlurryAgent.logEvent( "Add to favorites", params);
            
            Sounds.getInstance().addToFavorites( currentSound);
        }
        // The list is the grandparent of the clicked icon
        ( (ListView) v.getParent().getParent()).invalidateViews();
    }
}
