/*
 * Shows the shared current playlist as a drag-and-drop list and drives playback, sharing,
 * clearing, loading and saving from its action buttons. Playback is a chain: playPlaylist(true)
 * resets currentPos to 0 and turns the play button into a stop button. Each sound's completion
 * callback then calls playPlaylist(false) to move one step, until the list runs out and
 * stopPlaying restores the play button. Drop and remove callbacks edit the playlist through its
 * PlaylistAdapter and redraw the rows. updateNotice swaps between an empty-list notice and the
 * list, and enables the action buttons only while the playlist has items.
 */
package cat.ereza.sounds.cats.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.activities.LoadSavePlaylistActivity;
import cat.ereza.sounds.cats.helpers.OnSoundListClickListener;
import cat.ereza.sounds.cats.helpers.PlaylistAdapter;

import com.ericharlow.DragNDrop.DragListener;
import com.ericharlow.DragNDrop.DragNDropListView;
import com.ericharlow.DragNDrop.DropListener;
import com.ericharlow.DragNDrop.RemoveListener;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PlaylistFragment extends SoundsFragment {
	/**
	 * Index in the current playlist of the sound now playing; set to 0 by playPlaylist(true) and
	 * raised by one on each completion.
	 */
	int currentPos = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.playlist, container, false);
        
		// The list is wired here, before the view is returned; its adapter reads the shared
		// playlist.
		initializeListButtons(rootView.findViewById(R.id.playlist));
		initializeActionButtons(rootView);
		return rootView;
    }
	
	@SuppressLint("NewApi")
	private void initializeActionButtons(View rootView) {
		View button;
		button = rootView.findViewById(R.id.button_play_stop);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// true starts playback from the first item.
				playPlaylist(true);
			}
		});
		button = rootView.findViewById(R.id.button_share);
		button.setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
	            // Send an intent with an mp3 file to share it.
				Map<String, String> parameters = new HashMap<String, String>();
				// The playlist size goes with the share event as a string, e.g. "3" for three
				// items.
				parameters.put("Playlist length", String.valueOf(Sounds.getInstance().getCurrentPlaylist().size()));
				FlurryAgent.onEvent("Share playlist", parameters);
				// Playback is stopped, and the play button reset, before the file is built.
				stopPlaying();
				// sharePlaylist returns false when the file can't be opened, read or written; only
				// a short error toast follows.
				if(!sharePlaylist()) {
					Toast.makeText(v.getContext(), R.string.error_sharing, Toast.LENGTH_SHORT).show();
				}
			}
		});
		button = rootView.findViewById(R.id.button_clear);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		   		// The dialog can't be cancelled by back or an outside touch, so only yes or no
		   		// closes it.
		   		builder.setMessage(R.string.are_you_sure_clear)
		   			   .setCancelable(false)
		   			   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		   				   public void onClick(DialogInterface dialog, int id) {
		   					   FlurryAgent.onEvent("Clear playlist");
		   					   stopPlaying();
		   					   Sounds.getInstance().getCurrentPlaylist().clear();
		   					   // Saving right after clearing makes the stored playlist empty too,
		   					   // not just the one in memory.
		   					   Sounds.getInstance().saveCurrentPlaylist();
		   					   ((DragNDropListView) getView().findViewById(R.id.playlist)).invalidateViews();
		   					   // With the playlist now empty, this shows the notice, hides the
		   					   // list and disables the buttons.
		   					   updateNotice();
		   					   dialog.dismiss();
		   				   }
		   			   })
		   			   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		   				   public void onClick(DialogInterface dialog, int id) {
		   					   dialog.cancel();
		   				   }
		   			   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		button = rootView.findViewById(R.id.button_open);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
				Intent i = new Intent(getActivity(), LoadSavePlaylistActivity.class);
				// false opens LoadSavePlaylistActivity to load a playlist; the save button below
				// passes true.
				i.putExtra("save", false);
				startActivity(i);
			}
		});
		button = rootView.findViewById(R.id.button_save);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
				Intent i = new Intent(getActivity(), LoadSavePlaylistActivity.class);
				i.putExtra("save", true);
				startActivity(i);
			}
		});
	}
	
	/**
	 * Playback is stopped in the shared Sounds instance even when the view is gone. Only with a
	 * view is the button reset to the play icon, with a handler that restarts from the first item.
	 */
	public void stopPlaying() {
		Sounds.getInstance().stopPlaying();
		if(getView() != null) {
			((ImageButton) getView().findViewById(R.id.button_play_stop)).setImageResource(R.drawable.ic_play);
			((ImageButton) getView().findViewById(R.id.button_play_stop)).setOnClickListener(new OnClickListener() {
    			@Override
				public void onClick(View view) {
    				playPlaylist(true);
				}
    		});
		}
	}
	
	/**
	 * Clear, play, save and share are enabled only while the playlist has items. getView() is used
	 * unchecked here, so this needs a view to exist.
	 */
	private void handleButtonStatus() {
		if(Sounds.getInstance().getCurrentPlaylist().size() == 0) {
			((ImageButton) getView().findViewById(R.id.button_clear)).setEnabled(false);
			((ImageButton) getView().findViewById(R.id.button_play_stop)).setEnabled(false);
			((ImageButton) getView().findViewById(R.id.button_save)).setEnabled(false);
			((ImageButton) getView().findViewById(R.id.button_share)).setEnabled(false);
		} else {
			((ImageButton) getView().findViewById(R.id.button_clear)).setEnabled(true);
			((ImageButton) getView().findViewById(R.id.button_play_stop)).setEnabled(true);
			((ImageButton) getView().findViewById(R.id.button_save)).setEnabled(true);
			((ImageButton) getView().findViewById(R.id.button_share)).setEnabled(true);
		}
	}
	
	/**
	 * After the base resume, the notice and button states are updated and the rows are redrawn
	 * from the playlist's current contents.
	 */
	public void onResume() {
		super.onResume();
		updateNotice();
		((DragNDropListView) getView().findViewById(R.id.playlist)).invalidateViews();
	}
	
	private void updateNotice() {
		if(getView() != null && this.getView().findViewById(R.id.text_notice) != null ) {
			TextView t = (TextView) getView().findViewById(R.id.text_notice);
			DragNDropListView l = (DragNDropListView) getView().findViewById(R.id.playlist);
			if(Sounds.getInstance().getCurrentPlaylist().size() == 0) {
				t.setText(R.string.no_playlist);
				t.setVisibility(View.VISIBLE);
				l.setVisibility(View.GONE);
			} else {
				t.setVisibility(View.GONE);
				l.setVisibility(View.VISIBLE);
			}
		}
		// Button states follow the playlist size whether or not the notice view exists.
		handleButtonStatus();
	}
	
	/**
	 * Moves the item at index from to index to through the adapter, then redraws the list.
	 */
	private DropListener mDropListener =
        new DropListener() {
            public void onDrop(int from, int to) {
                PlaylistAdapter adapter = (PlaylistAdapter) ((DragNDropListView) getView().findViewById(R.id.playlist)).getAdapter();
                adapter.onDrop(from, to);
                ((DragNDropListView) getView().findViewById(R.id.playlist)).invalidateViews();
            }
        };
   
        /**
         * Removes the item at index which through the adapter and redraws. updateNotice runs
         * because removing the last item empties the playlist.
         */
        private RemoveListener mRemoveListener =
            new RemoveListener() {
                public void onRemove(int which) {
                	PlaylistAdapter adapter = (PlaylistAdapter) ((DragNDropListView) getView().findViewById(R.id.playlist)).getAdapter();
                    adapter.onRemove(which);
                    ((DragNDropListView) getView().findViewById(R.id.playlist)).invalidateViews();
                    updateNotice();
                }
            };

        /**
         * While a row is dragged it is hidden, given a solid color background and loses its move
         * icon. onStopDrag restores all three. onDrag does nothing.
         */
        private DragListener mDragListener = new DragListener() {
        	int backgroundColor = 0xE0222222;
        	Drawable defaultBackground;
        	
                public void onDrag(int x, int y, ListView listView) {
                }

				public void onStartDrag(View itemView) {
					itemView.setVisibility(View.INVISIBLE);
					// Saved so onStopDrag can put the original background back.
					defaultBackground = itemView.getBackground();
					itemView.setBackgroundDrawable(new ColorDrawable(backgroundColor));
					ImageView iv = (ImageView) itemView.findViewById(R.id.move_icon);
					if(iv!=null) iv.setVisibility(View.INVISIBLE);
			}

				public void onStopDrag(View itemView) {
					// A null row on stop is ignored.
					if(itemView != null) {
						itemView.setVisibility(View.VISIBLE);
						itemView.setBackgroundDrawable(defaultBackground);
						ImageView iv = (ImageView)itemView.findViewById(R.id.move_icon);
						if(iv!=null) iv.setVisibility(View.VISIBLE);
					}
				}
        };
            
        /**
         * l must be a DragNDropListView or the cast throws. Item clicks go to
         * OnSoundListClickListener, and the list is registered for a context menu.
         */
        protected void initializeListButtons(View l) {
        	DragNDropListView v = (DragNDropListView) l;
        	v.setAdapter(new PlaylistAdapter(getSoundsActivity()));
        	v.setOnItemClickListener(new OnSoundListClickListener(this));
        	v.setDropListener(mDropListener);
        	v.setRemoveListener(mRemoveListener);
        	v.setDragListener(mDragListener);
        	registerForContextMenu(v);
        }
               
        /**
         * With init true, this restarts at item 0 and turns the button into stop. With false, it
         * moves to the next item. Either way it plays currentPos if it is in range.
         */
        public void playPlaylist(boolean init) {
        	if(init) {
        		FlurryAgent.onEvent("Play playlist");
    			currentPos = 0;
    			((ImageButton) getView().findViewById(R.id.button_play_stop)).setImageResource(R.drawable.ic_stop);
    			((ImageButton) getView().findViewById(R.id.button_play_stop)).setOnClickListener(new OnClickListener() {
    				@Override
					public void onClick(View view) {
    					Sounds.getInstance().stopPlaying();
    					((ImageButton) getView().findViewById(R.id.button_play_stop)).setImageResource(R.drawable.ic_play);
    					((ImageButton) getView().findViewById(R.id.button_play_stop)).setOnClickListener(new OnClickListener() {
    			    		@Override
    						public void onClick(View view) {
    							playPlaylist(true);
    						}
    					});
					}
    			});
    		} else
    			currentPos++;
    		// For a 2-item list: index 0 plays, its completion moves to 1 and plays it, then moves
    		// to 2. Since 2 > 2 is false, the chain ends.
    		if(Sounds.getInstance().getCurrentPlaylist().size() > currentPos)
    			Sounds.getInstance().playWithOnCompletion(Sounds.getInstance().getCurrentPlaylist().get(currentPos).getSoundResource(),
    													  new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each finished sound starts the next, so the whole list plays without further
					// input.
					playPlaylist(false);
				}
        	});
    		// End of the playlist: reset the play button if the view still exists.
    		else if(getView() != null) stopPlaying();
        }
        
        /**
         * Writes the raw resources of every playlist item, in order, into one playlist.mp3 on
         * external storage and opens a share chooser for it. Returns true only once the chooser
         * has started.
         */
        @SuppressLint("NewApi")
		private boolean sharePlaylist() {
    		// The path of the playlist file in the storage directory.
    		String PLAYLIST_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/cat.ereza.sounds.cats/";
    		String PLAYLIST_FILENAME = "playlist.mp3";
    		boolean exists = ((new File(PLAYLIST_PATH)).exists());
    		// If the directory can't be created, the FileOutputStream below throws and the method
    		// returns false.
    		if (!exists) (new File(PLAYLIST_PATH)).mkdirs();
    		FileOutputStream save;
			try {
				// Opening the stream replaces any earlier playlist.mp3.
				save = new FileOutputStream(PLAYLIST_PATH + PLAYLIST_FILENAME);
    		} catch (FileNotFoundException e) {
    			return false;
    		}
    		// For each item, the whole raw resource is read into a buffer sized by available() and
    		// then appended.
    		for(int i = 0; i<Sounds.getInstance().getCurrentPlaylist().size(); i++) {

				InputStream fIn = getResources().openRawResource(Sounds.getInstance().getCurrentPlaylist().get(i).getSoundResource());
				int fSize;
				byte[] buffer;

				// Get the size of the file
				try {
					fSize = fIn.available();
					buffer = new byte[fSize];
					// Read data into buffer
					fIn.read(buffer);
					fIn.close();
					
					// Append each sound without its last 1280 bytes
					save.write(buffer, 0, buffer.length - 1280);
				} catch (IOException e) {
					// On a read or write failure, the output is closed (close errors are ignored)
					// and false is returned, leaving the partial file in place.
					try {
						save.close();
					} catch (IOException e1) {
					}
					return false;
				}
    		}
    		try {
				save.flush();
				save.close();
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
    		Intent share = new Intent(android.content.Intent.ACTION_SEND);
    		share.setType("audio/mp3");
    		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + PLAYLIST_PATH + PLAYLIST_FILENAME));
    		startActivity(Intent.createChooser(share, getString(R.string.share_sound)));
    		return true;
    	}
}
