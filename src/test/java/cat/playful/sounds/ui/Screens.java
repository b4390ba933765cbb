/*
 * Holds shared helpers for the Robolectric UI tests. idle advances the paused main looper by half
 * a second of simulated time. row finds a sound's list item by its displayed name so tests can
 * click the item or its menu button. row needs the activity's main container fragment to have an
 * AllSoundsFragment among its child fragments.
 */
package cat.playful.sounds.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.R;
import cat.playful.sounds.ui.fragments.AllSoundsFragment;

import java.time.Duration;

/** What the UI tests share: letting the main looper run, and finding a sound's row. */
final class Screens {

    private Screens() {
    }

    static void idle() {
        // Half a second of simulated time runs both immediate and delayed main-thread work, such
        // as posted callbacks and short animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The row of the sound with this name in the All sounds tab, scrolled into view. */
    static View row(FragmentActivity activity, String name) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment page : main.getChildFragmentManager().getFragments()) {
            if (page instanceof AllSoundsFragment) {
                RecyclerView list = page.requireView().findViewById(R.id.sounds_recycler_view);
                int position = positionOf(list, name);
                list.scrollToPosition(position);
                idle();
                // Only after scrolling and idling does the list lay out a holder at that position;
                // before that the lookup could return null.
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no All sounds tab");
    }

    private static int positionOf(RecyclerView list, String name) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binds a throwaway holder for each position to read its title, because off-screen
            // rows have no attached view to search.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.sound_button_text)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no sound " + name);
    }
}
