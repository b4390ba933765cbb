package cat.playful.sounds.events;

/**
 * Sticky marker event posted when the display settings (list or grid, images) change, so the
 * sound lists rebuild their layout when they are shown again.
 */
public class EventStickyDisplaySettingsChanged {

}
