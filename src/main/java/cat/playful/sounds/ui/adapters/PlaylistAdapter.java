package cat.playful.sounds.ui.adapters;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.R;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.logic.PlaylistEventsListener;
import cat.playful.sounds.ui.components.draggablerecyclerview.ItemTouchHelperAdapter;
import cat.playful.sounds.ui.components.draggablerecyclerview.OnStartDragListener;
import cat.playful.sounds.utils.Chrono;
import cat.playful.sounds.utils.GenericRecyclerViewViewHolder;
import cat.playful.sounds.utils.UiUtils;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

/**
 * Recycler view adapter that holds the playlist elements.
 * <p>
 * The playlistElements list must be maintained synchronized with the UI. To move a sound in the
 * list, swap it and call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} with the
 * corresponding positions.
 * <p/>
 */
public class PlaylistAdapter extends RecyclerView.Adapter<GenericRecyclerViewViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * List of playlist elements.
     */
    private List<PlaylistElement> playlistElements;

    /**
     * Hide sound images option.
     */
    private boolean hideImages = false;

    /**
     * Callback that handles the onStart drag feature.
     */
    private OnStartDragListener onStartDragListener;

    /**
     * Listener for events triggered by playlist adapter.
     */
    private PlaylistEventsListener playlistEventsListener;


    /**
     * Constructor that receives the list of playlist elements.
     * @param playlistElements List of playlist elements
     * @param playlistEventsListener Listener for playlist events
     * @param onStartDragListener Callback that handles the onStart drag feature
     */
    public PlaylistAdapter(List<PlaylistElement> playlistElements,
                           PlaylistEventsListener playlistEventsListener,
                           OnStartDragListener onStartDragListener) {
        // Kept by reference: onItemMove swaps inside this same list, so whoever passed it in sees
        // the new order too.
        this.playlistElements = playlistElements;
        this.playlistEventsListener = playlistEventsListener;
        this.onStartDragListener = onStartDragListener;
    }

    /**
     * Sets the option to hide the sound images.
     * @param hideImages True if images should be hidden
     */
    public void setHideImages(boolean hideImages) {
        this.hideImages = hideImages;
    }

    @Override
    public GenericRecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.element_playlist, parent, false);
        GenericRecyclerViewViewHolder holder = new GenericRecyclerViewViewHolder(v);
        holder.setView("soundImage", v.findViewById(R.id.playlist_sound_image));
        holder.setView("soundText", v.findViewById(R.id.playlist_sound_text));
        holder.setView("eraseButton", v.findViewById(R.id.playlist_sound_erase_button));
        holder.setView("dragButton", v.findViewById(R.id.playlist_sound_drag));
        return holder;
    }

    @Override
    public void onBindViewHolder(final GenericRecyclerViewViewHolder holder, int position) {
        Chrono chrono = new Chrono();
        Sound sound = this.playlistElements.get(position).getSound();

        // Set background color and image
        UiUtils.setBackgroundColorForImage(
                holder.getView("soundImage", ImageView.class), sound);
        // Every branch sets the image because holders are recycled. Real images load through Glide
        // with no transition, so rebinding does not animate, and the placeholder is set directly.
        if (!hideImages) {
            int imageResourceId = sound.getImageResourceId();
            if (imageResourceId != R.drawable.placeholder_image) {
                Glide.with(holder.itemView.getContext())
                        .load(imageResourceId)
                        .transition(GenericTransitionOptions.withNoTransition())
                        .into(holder.getView("soundImage", ImageView.class));
            } else {
                // A load still pending for the recycled row would replace the placeholder later.
                Glide.with(holder.itemView.getContext()).clear(holder.getView("soundImage", ImageView.class));
                holder.getView("soundImage", ImageView.class).setImageResource(imageResourceId);
            }
        } else {
            holder.getView("soundImage", ImageView.class).setImageResource(R.drawable.placeholder_image);
        }

        // Set text
        holder.getView("soundText", TextView.class).setText(sound.getStringResourceId());

        // Short click (erase from playlist)
        holder.getView("eraseButton", ImageView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the adapter position at click time instead of the bound position. Drag
                // moves shift rows without rebinding them, so the bound position can be out of
                // date.
                playlistEventsListener.removeElement(holder.getAdapterPosition());
            }
        });

        // Touch down on the handle (start dragging the item up and down)
        holder.getView("dragButton", ImageView.class).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN starts the drag as soon as the handle is touched. Other
                // events return false and pass on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    PlaylistAdapter.this.onStartDragListener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });

        // Card click (play)
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playlistEventsListener.playElement(holder.getAdapterPosition());
            }
        });

        // Logs how long this bind took.
        chrono.print("PlaylistAdapter onBindViewHolder");
    }

    @Override
    public int getItemCount() {
        return playlistElements.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the two swapped elements get new sort orders and are written to the database. For a
        // one-step move this keeps each sortOrder equal to its list index. Example: moving 2 to 3
        // swaps them and stores sortOrder 2 and 3.
        Collections.swap(playlistElements, fromPosition, toPosition);

        // Update positions
        playlistElements.get(fromPosition).setSortOrder(fromPosition);
        playlistElements.get(toPosition).setSortOrder(toPosition);

        // Update in database
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao()
                .update(playlistElements.get(fromPosition));
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao()
                .update(playlistElements.get(toPosition));

        // The list is already in its new order here, as the class comment requires.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

}
