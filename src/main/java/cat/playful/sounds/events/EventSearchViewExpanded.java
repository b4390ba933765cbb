package cat.playful.sounds.events;

/**
 * Event posted when the search view opens (isExpanded true) or closes (false).
 */
public class EventSearchViewExpanded {
    private boolean isExpanded;

    public EventSearchViewExpanded(boolean isExpanded) {
        this.isExpanded = isExpanded;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

}
