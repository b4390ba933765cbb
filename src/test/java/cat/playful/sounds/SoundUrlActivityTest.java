/*
 * Tests the screen that handles sound links made of BuildConfig.WEBSITE_URL plus a sound id. A
 * known id resolves to SoundUrlActivity through the package manager, plays at once and shows the
 * sound's name. An unknown id shows an error and an open-in-browser button. That button hands the
 * link to another app through a chooser when such an app exists, and otherwise just closes the
 * screen.
 */
package cat.playful.sounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.SoundUrlActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

/** Sound links. */
@RunWith(RobolectricTestRunner.class)
public class SoundUrlActivityTest {

    @Before
    public void setUp() {
        // Every media source reports a 1000 ms length with no preparation delay, so playback can
        // start without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void aKnownSoundLinkPlaysTheSoundAndOpenAppGoesToTheMainScreen() {
        // commit writes synchronously, so the activity built below already sees
        // max_volume_on_start as true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("max_volume_on_start", true).commit();
        AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
        // Starting at volume 3 gives the later check meaning: only the max-volume setting can
        // raise it to the stream maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.WEBSITE_URL + "kitten_1"));
        // Resolving through the package manager checks the manifest's link filter, not just the
        // activity code.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SoundUrlActivity.class.getName(), handler.activityInfo.name);

        SoundUrlActivity screen = Robolectric.buildActivity(SoundUrlActivity.class, link).setup().get();
        assertTrue(SoundsPlayer.isPlaying());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(screen.getString(R.string.sound_kitten_1), ((TextView) screen.findViewById(R.id.sound_url_sound)).getText().toString());
        // The browser button stays hidden when the sound was found.
        assertEquals(View.GONE, screen.findViewById(R.id.sound_url_open_in_browser).getVisibility());

        screen.findViewById(R.id.open_app).performClick();
        // Open app stops playback, finishes this screen and starts the main screen.
        assertFalse(SoundsPlayer.isPlaying());
        assertTrue(screen.isFinishing());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flags must be exactly NEW_TASK plus CLEAR_TASK, so the main screen starts in a fresh
        // task and no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
    }

    @Test
    public void anUnknownSoundLinkShowsTheErrorAndOpensInTheBrowser() throws Exception {
        Uri address = Uri.parse(BuildConfig.WEBSITE_URL + "no_such_sound");
        Intent link = new Intent(Intent.ACTION_VIEW, address);
        // A fake browser is registered with a filter for http view links, so the package manager
        // has another app to offer for the address.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browse");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter webLinks = new IntentFilter(Intent.ACTION_VIEW);
        webLinks.addCategory(Intent.CATEGORY_DEFAULT);
        webLinks.addCategory(Intent.CATEGORY_BROWSABLE);
        webLinks.addDataScheme("http");
        packageManager.addIntentFilterForActivity(browser, webLinks);

        SoundUrlActivity screen = Robolectric.buildActivity(SoundUrlActivity.class, link).setup().get();
        assertFalse(SoundsPlayer.isPlaying());
        assertEquals(screen.getString(R.string.url_error), ((TextView) screen.findViewById(R.id.sound_url_text)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.sound_url_image).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sound_url_open_in_browser).getVisibility());

        screen.findViewById(R.id.sound_url_open_in_browser).performClick();
        // The button starts a chooser that wraps the real view intent, not the view intent itself.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is limited to the browser's package, so it resolves to that app and
        // not back to SoundUrlActivity.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("com.example.browser", target.getPackage());
        assertEquals(address, target.getData());
    }

    @Test
    public void openInBrowserWithNoOtherAppForTheLinkClosesTheScreenAndOpensNothing() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.WEBSITE_URL + "no_such_sound"));
        // This test registers no browser, so no other app is known for the link.
        SoundUrlActivity screen = Robolectric.buildActivity(SoundUrlActivity.class, link).setup().get();

        screen.findViewById(R.id.sound_url_open_in_browser).performClick();
        assertTrue(screen.isFinishing());
        // Null shows that the click started nothing, not even a chooser.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
