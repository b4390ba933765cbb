package cat.playful.sounds.logic;

/**
 * Listener for the actions that the playlist adapter triggers on an element.
 */
public interface PlaylistEventsListener {

    void removeElement(int position);

    void playElement(int position);

}
