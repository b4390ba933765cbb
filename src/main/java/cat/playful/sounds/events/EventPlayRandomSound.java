package cat.playful.sounds.events;

/**
 * Event to play a random sound. isFromFavorites is true when it must come from the favorites.
 */
public class EventPlayRandomSound {
    private boolean isFromFavorites;

    public EventPlayRandomSound(boolean isFromFavorites) {
        this.isFromFavorites = isFromFavorites;
    }

    public boolean isFromFavorites() {
        return isFromFavorites;
    }

    public void setFromFavorites(boolean fromFavorites) {
        isFromFavorites = fromFavorites;
    }

}
