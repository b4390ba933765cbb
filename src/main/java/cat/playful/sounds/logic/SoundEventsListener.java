package cat.playful.sounds.logic;

import cat.playful.sounds.database.entities.Sound;

/**
 * Listener for the actions that the sounds adapter triggers on a sound.
 */
public interface SoundEventsListener {

    void shareSound(Sound sound);

    void shareSoundAsUrl(Sound sound);

    void launchPrankMode(Sound sound);

    /**
     * permissionsRequestCode is one of the SoundsFragment.SAVE_RINGTONE_TYPE_* values.
     */
    void setRingtone(Sound sound, int permissionsRequestCode);

    void addToPlaylist(Sound sound);

    void showVideo(Sound sound);

    boolean isSelectForWidgetActivity();

    void setResultForSelection(Sound sound);

}
