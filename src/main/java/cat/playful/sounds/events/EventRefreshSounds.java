/*
 * Plain holder that pairs the SoundsAdapter that raised a refresh with a flag saying whether the
 * refresh follows a favorite removal. The constructor sets both values, and setters can replace
 * them later.
 */
package cat.playful.sounds.events;

import cat.playful.sounds.ui.adapters.SoundsAdapter;

public class EventRefreshSounds {
    private SoundsAdapter senderAdapter;
    private boolean isFavoriteRemoval;

    public EventRefreshSounds(SoundsAdapter senderAdapter, boolean isFavoriteRemoval) {
        this.senderAdapter = senderAdapter;
        this.isFavoriteRemoval = isFavoriteRemoval;
    }

    public SoundsAdapter getSenderAdapter() {
        return senderAdapter;
    }

    public void setSenderAdapter(SoundsAdapter senderAdapter) {
        this.senderAdapter = senderAdapter;
    }

    public boolean isFavoriteRemoval() {
        return isFavoriteRemoval;
    }

    public void setFavoriteRemoval(boolean favoriteRemoval) {
        isFavoriteRemoval = favoriteRemoval;
    }

}
