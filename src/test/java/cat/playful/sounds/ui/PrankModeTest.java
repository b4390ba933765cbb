/*
 * Drives the prank-mode activity under Robolectric with different settings of its three boolean
 * extras and a simulated shake. It then checks playback, the stored play count and whether the
 * activity finishes. start builds and resumes the activity from an intent that carries the
 * kitten_8 sound. shake feeds two accelerometer readings through the shadow sensor manager, and
 * each test reads the outcome from SoundsPlayer and the sound DAO. setUp gives media a duration
 * and registers an accelerometer before any activity starts, and tearDown stops playback so it
 * does not carry into the next test.
 */
package cat.playful.sounds.ui;

import static cat.playful.sounds.ui.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.SoundDao;
import cat.playful.sounds.ui.activities.PrankModeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

/**
 * Prank mode plays the sound on a shake, waits out the delay, and closes after one play
 * when asked to.
 */
@RunWith(RobolectricTestRunner.class)
public class PrankModeTest {

    /**
     * The DAO reloads the sound on every check, so the asserted play counts are what the activity
     * wrote to the database, not a cached object.
     */
    private final SoundDao soundDao = DatabaseHelper.getHelper().getDaoSession().getSoundDao();
    private final SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);

    @Before
    public void setUp() {
        // Every data source reports a 1000 ms duration with no preparation delay, so playback can
        // start and is still running when the tests check it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Without a registered accelerometer, getDefaultSensor in shake would return null and the
        // activity would have no sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        SoundsPlayer.stopPlaying();
    }

    /**
     * setup runs create, start and resume, and the idle afterwards lets posted work settle before
     * the caller shakes the device.
     */
    private ActivityController<PrankModeActivity> start(boolean hideScreen, boolean delay, boolean oneTime) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrankModeActivity.class)
                .putExtra("sound", soundDao.load("kitten_8"))
                .putExtra("hideScreen", hideScreen)
                .putExtra("delay", delay)
                .putExtra("oneTime", oneTime);
        ActivityController<PrankModeActivity> controller = Robolectric.buildActivity(PrankModeActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Two accelerometer samples 150 ms apart, the second far enough off to count as a shake. */
    private void shake() throws InterruptedException {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{0, 0, 9.8f}).build());
        // Waits in real time, because idling the main looper advances only Robolectric's simulated
        // clock and not the wall clock.
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{20, 15, -9.8f}).build());
        // Lets the activity's response to the shake, such as starting playback or finishing, run
        // before the caller asserts.
        idle();
    }

    @Test
    public void aShakePlaysTheSoundOnHiddenScreenAndOneTimeCloses() throws InterruptedException {
        ActivityController<PrankModeActivity> hidden = start(true, false, false);
        shake();
        assertTrue(SoundsPlayer.isPlaying());
        // A single shake counts as exactly one play.
        assertEquals(1, soundDao.load("kitten_8").getNumberOfPlays());
        assertFalse(hidden.get().isFinishing());
        // The first activity is torn down and playback is stopped, so the one-time case starts
        // from silence.
        hidden.pause().stop().destroy();

        SoundsPlayer.stopPlaying();
        ActivityController<PrankModeActivity> oneTime = start(false, false, true);
        shake();
        assertTrue(SoundsPlayer.isPlaying());
        // With oneTime set, the activity is finishing after the play while the sound keeps
        // playing.
        assertTrue(oneTime.get().isFinishing());
    }

    @Test
    public void aShakeDuringTheDelayDoesNothing() throws InterruptedException {
        // Only delay is set, so the shake arrives during the waiting period and must neither play
        // nor count.
        start(false, true, false);
        shake();
        assertFalse(SoundsPlayer.isPlaying());
        assertEquals(0, soundDao.load("kitten_8").getNumberOfPlays());
    }
}
