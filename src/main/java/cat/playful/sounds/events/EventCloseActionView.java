package cat.playful.sounds.events;

/**
 * Event to close the expanded search action view.
 */
public class EventCloseActionView {

}
