package cat.playful.sounds.ui.components.draggablerecyclerview;

/**
 * Adapter whose items can be dragged to another position.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item is dragged from fromPosition to toPosition. Returns true if it moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

}
