/*
 * Plays the tapped sound from any of the sound lists. The constructor records which kind of
 * fragment owns the list as a label for analytics. Each click logs the play, warns with a toast if
 * the music stream volume is zero (otherwise it shows the sound's name), stops any running
 * playlist, and then starts the sound through the Sounds singleton.
 */
package cat.ereza.sounds.cats.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.activities.MainActivity;
import cat.ereza.sounds.cats.fragments.FavoritesFragment;
import cat.ereza.sounds.cats.fragments.PlaylistFragment;
import cat.ereza.sounds.cats.fragments.PopularFragment;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class OnSoundListClickListener implements AdapterView.OnItemClickListener
{
    protected Context context = null;
    protected String soundType;
    
    /**
     * Only the fragment's type is used to pick the label; any fragment not matched by the three
     * checks is reported as "Normal".
     */
    public OnSoundListClickListener( Fragment c)
    {
        // Stores the host activity, which may be null if the fragment is not attached when the
        // listener is built.
        this.context = c.getActivity();
        if( c instanceof FavoritesFragment)
        {
            soundType = "Favorite";
        }
        else if( c instanceof PopularFragment)
        {
            soundType = "Popular";
        }
        else if( c instanceof PlaylistFragment)
        {
            soundType = "Playlist";
        }
        else
        {
            soundType = "Normal";
        }
        
    }
    
    @Override
    public void onItemClick( AdapterView< ? > parent, View v, int position, long id)
    {
        // The row view itself carries the ViewHolder as its tag, unlike the favorite icon, whose
        // parent carries it.
        ViewHolder vh = (ViewHolder) v.getTag();
        Sound currentSound = Sounds.getInstance().findSoundById( vh.getId());
        
        Map<String,String> params = new HashMap<String,String>();
        params.put( "Sound", currentSound.getName());
        params.put( "Type", soundType);
        FlurryAgent.logEvent( "Play sound", params);
        
        // Check the device's volume
        AudioManager am = (AudioManager) Sounds.getInstance().getSystemService( Context.AUDIO_SERVICE);
        
        // Only the music stream is checked, which is the stream this check treats as the one
        // playback uses; a volume of 0 swaps the name toast for a muted warning, but playback
        // still goes ahead.
        if( am.getStreamVolume( AudioManager.STREAM_MUSIC) == 0)
        {
            Toast.makeText( Sounds.getInstance().getApplicationContext(), R.string.sound_muted, Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            Toast.makeText( Sounds.getInstance().getApplicationContext(), currentSound.getNameString(),
                            Toast.LENGTH_SHORT).show();
        }
        
        // The running playlist is stopped first so that it does not keep playing alongside the
        // single sound.
        MainActivity.passStopPlaylist();
        Sounds.getInstance().playSong( currentSound.getSoundResource());
    }
}
