/*
 * Caches an item's child views under string keys, so binding code registers each view once with
 * setView and later looks it up, optionally cast to a given type.
 */
package cat.playful.sounds.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Hashtable;

public class GenericRecyclerViewViewHolder extends RecyclerView.ViewHolder {

    private Hashtable<String, View> holder;

    public GenericRecyclerViewViewHolder(View itemView) {
        super(itemView);
        holder = new Hashtable<>();
    }

    public void setView(String id, View v) {
        holder.put(id, v);
    }

    public View getView(String id) {
        return holder.get(id);
    }

    public <T> T getView(String id, Class<T> type) {
        // Returns null for an unknown key; a view of the wrong type makes type.cast throw
        // ClassCastException.
        return type.cast(getView(id));
    }
}
