package cat.playful.sounds.data;

import android.media.MediaPlayer;
import android.util.Log;

import cat.playful.sounds.SoundsApplication;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventShowHideSnackbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Plays one sound at a time. Starting a sound stops the one playing. Every start posts a sticky
 * EventShowHideSnackbar(true, sound), and every stop or end posts (false, sound), so screens that
 * register later still see the current state.
 */
public class SoundsPlayer {

    private static final String TAG = "SoundsPlayer";

    private static MediaPlayer mediaPlayer;
    private static Sound currentSound;

    public static synchronized void playSound(Sound sound) {
        play(sound, null, 0);
    }

    /**
     * Plays the elements one after another from startIndex; the end of the last one stops playback.
     */
    public static synchronized void playPlaylist(List<PlaylistElement> elements, int startIndex) {
        if (startIndex < elements.size()) {
            play(elements.get(startIndex).getSound(), elements, startIndex + 1);
        } else {
            stopPlaying();
        }
    }

    public static synchronized boolean isPlaying() {
        return mediaPlayer != null;
    }

    public static synchronized void stopPlaying() {
        if (mediaPlayer != null) {
            release();
            EventBus.getDefault().postSticky(new EventShowHideSnackbar(false, currentSound));
        }
    }

    /**
     * When playlist is null, the end of the sound stops playback; otherwise the element at
     * nextIndex follows.
     */
    private static void play(Sound sound, final List<PlaylistElement> playlist, final int nextIndex) {
        release();
        MediaPlayer player = MediaPlayer.create(SoundsApplication.getInstance(), sound.getSoundResourceId());
        if (player == null) {
            Log.e(TAG, "Unable to play " + sound.getId());
            // A sound released above may still have its snackbar showing.
            EventBus.getDefault().postSticky(new EventShowHideSnackbar(false, sound));
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playlist != null) {
                    playPlaylist(playlist, nextIndex);
                } else {
                    stopPlaying();
                }
            }
        });
        mediaPlayer = player;
        currentSound = sound;
        player.start();
        EventBus.getDefault().postSticky(new EventShowHideSnackbar(true, sound));
    }

    private static void release() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // Not started or already stopped: nothing to stop.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
