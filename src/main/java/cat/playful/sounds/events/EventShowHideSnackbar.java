/*
 * Plain holder that pairs a show-or-hide flag with the Sound it concerns; the constructor sets
 * both values and setters can replace them later.
 */
package cat.playful.sounds.events;

import cat.playful.sounds.database.entities.Sound;

public class EventShowHideSnackbar {
    private boolean isShow;
    private Sound sound;

    public EventShowHideSnackbar(boolean isShow, Sound sound) {
        this.isShow = isShow;
        this.sound = sound;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

}
