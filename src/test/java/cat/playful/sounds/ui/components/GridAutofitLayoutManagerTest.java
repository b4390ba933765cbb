/*
 * Checks under Robolectric how GridAutofitLayoutManager derives the column count from the list
 * width. A helper lays the list out at an exact size and reads the span count back. The single
 * test tries three pairs of list width and column width on a list padded 50 pixels on each side.
 */
package cat.playful.sounds.ui.components;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The grid's column count: as many columns of the set width as the width inside the padding
 * holds, and at least one.
 */
@RunWith(RobolectricTestRunner.class)
public class GridAutofitLayoutManagerTest {

    private static int columnsAt(RecyclerView list, int width) {
        // Exact specs make the list take precisely this size, so the layout pass that follows runs
        // at that width before the span count is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 500);
        return ((GridAutofitLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    public void columnsFitTheWidthInsideThePadding() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setPadding(50, 0, 50, 0);
        GridAutofitLayoutManager grid = new GridAutofitLayoutManager(context);
        grid.setColumnWidth(100);
        list.setLayoutManager(grid);
        // Twelve blank items give the layout pass something to place, and binding needs to do
        // nothing.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 12;
            }
        });

        // 400 minus 100 of padding leaves 300, which is 3 columns of 100. 150 leaves 50, less than
        // one column, yet 1 is expected. With a column width of 60, 300 gives 5.
        assertEquals(3, columnsAt(list, 400));
        assertEquals(1, columnsAt(list, 150));
        grid.setColumnWidth(60);
        assertEquals(5, columnsAt(list, 400));
    }
}
