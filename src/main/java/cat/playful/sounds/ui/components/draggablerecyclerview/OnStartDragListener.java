package cat.playful.sounds.ui.components.draggablerecyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener told when the user starts dragging an item (for example through its drag handle).
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
