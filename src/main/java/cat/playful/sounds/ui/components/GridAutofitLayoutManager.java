package cat.playful.sounds.ui.components;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid layout manager that fits as many columns of the given width as the available width
 * allows, and at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int columnWidth;

    public GridAutofitLayoutManager(Context context) {
        super(context, 1);
    }

    public void setColumnWidth(int columnWidth) {
        if (columnWidth > 0 && columnWidth != this.columnWidth) {
            this.columnWidth = columnWidth;
            requestLayout();
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Computed on every layout, so a new width (rotation, resize) changes the columns
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && availableWidth > 0) {
            setSpanCount(Math.max(1, availableWidth / columnWidth));
        }
        super.onLayoutChildren(recycler, state);
    }

}
