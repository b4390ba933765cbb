/*
 * Hosts the volume bar, the stop and mute controls and the actions offered for the selected sound:
 * favorites, playlist, sharing, ringtones, endless play, prank mode and video. The bar, the mute
 * button, the volume keys and onResume all go through updateVolumeBar, which syncs the bar and
 * icon with the music stream and records the last nonzero volume in lastVolume so that unmuting
 * can restore it. The static fields are shared by every instance and outlive a recreated activity,
 * so currentSound must be set through setCurrentSound before any option method runs, since most of
 * them dereference it. Ringtone actions copy the raw sound to external storage, register it in the
 * MediaStore and store the new row's Uri in lastSetUri. The contact flow relies on that order: it
 * opens the contact picker, and when the result comes back it registers the file and then writes
 * lastSetUri into the chosen contact.
 */
package cat.ereza.sounds.cats.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.globals.SoundsGlobals;
import cat.ereza.sounds.cats.helpers.Sound;
import cat.ereza.sounds.cats.util.Timer;

import com.actionbarsherlock.view.Menu;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This Activity handles SeekBar volume changes, the click events from
 * the top action bar (stop, mute) and the options applied to the
 * current sound.
 */
public class SoundsActivity extends MyFragmentActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * When true, onCreate runs only the parent's setup and attaches no layout, listeners or ad.
     */
    protected static boolean defaultOnCreate = false;
    /**
     * Last nonzero music stream volume seen by updateVolumeBar; the mute button and the mute and
     * volume keys restore or step from it, and it starts at 0 until onCreate or updateVolumeBar
     * fills it.
     */
    protected static int lastVolume = 0;
    /**
     * The sound the option methods act on; being static, it survives the activity being recreated.
     */
    protected static Sound currentSound = null;
    /**
     * MediaStore Uri of the file most recently registered by setSoundAsRingTone, read back when
     * the contact picker returns.
     */
    protected static Uri lastSetUri = null;
    /**
     * Set only while onProgressChanged is inside its own updateVolumeBar call, so a nested
     * progress callback skips the refresh.
     */
    protected static boolean isChangingVolume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Skip the setup when defaultOnCreate is set
        if (!defaultOnCreate) {

            Timer t = new Timer();
            setContentView(R.layout.main);
            t.print("SA setContentView");

            // Ties the activity to the music stream, the same stream that every volume read and
            // write here uses.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            
            // Get shared preferences for later
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            
            // If the user wants the volume to max, set it so.
            Timer t1 = new Timer();
            // The preference defaults to false, so the volume is only forced to maximum after the
            // user turns it on.
            if (settings.getBoolean("set_sound_to_max", false)) {
                // Only when launched with the MAIN action
                if (getIntent() != null && getIntent().getAction() != null &&
                        getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                    // Launches with other actions, such as a share or a recreated task, leave the
                    // user's volume alone; flag 0 changes it without showing any system UI.
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }
            t1.print("SA sounds vol");

            // If the key is there, the ads have already been removed
            if (Sounds.getInstance().proKeyExists() || WebViewDatabase.getInstance(this) == null) {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }

            // Initialize the seekbar
            Timer t2 = new Timer();
            // The bar's range is the stream's own range, so each progress step is one device
            // volume step.
            SeekBar seekbar = (SeekBar) findViewById(R.id.volume_bar);
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            seekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            
            // Attached after the first setProgress, so setting the starting value does not write
            // back to the stream.
            seekbar.setOnSeekBarChangeListener(this);
            
            // If the saved volume is 0 (muted), start from the current stream volume
            if (lastVolume == 0) {
                lastVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // Sets the mute icon to match the current volume and, when it is nonzero, stores it in
            // lastVolume.
            updateVolumeBar();
            t2.print("SA set seekbar");

            // Setup listeners for the click events
            Timer t3 = new Timer();
            // Stop button
            findViewById(R.id.sound_stop).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stopping is skipped when nothing plays, but the analytics event below is
                    // logged on every press.
                    if (Sounds.getInstance().isSongPlaying()) {
                        Sounds.getInstance().stopPlaying();
                        // (Also update the play/stop button to show a play icon)
                        ImageButton playButton = (ImageButton) findViewById(R.id.button_play_stop);
                        if (playButton != null) {
                            playButton.setImageResource(R.drawable.ic_play);
                            // After a stop, the play/stop button shows the play icon and its click
                            // is rebound to start the playlist through MainActivity.
                            playButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    MainActivity.passPlayPlaylist();
                                }
                            });
                        }
                    }
                    FlurryAgent.logEvent("Stop playing");
                }
            });
            // Mute button
            findViewById(R.id.volume_icon).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Toggles on the current stream volume rather than on the icon: at 0 it
                    // restores lastVolume, otherwise it sets 0, and updateVolumeBar then redraws
                    // the icon.
                    if (((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                            .getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                                .setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                        FlurryAgent.logEvent("Unmute audio");
                    }
                    else {
                        ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                                .setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        FlurryAgent.logEvent("Mute audio");
                    }
                    updateVolumeBar();
                }
            });
            t3.print("SA set onclicks");

            // Load AdView
            AdView adView = (AdView) findViewById(R.id.adView);
            adView.loadAd(new AdRequest());
        
        }

    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refresh in case the volume changed while paused
        updateVolumeBar();
    }
    
    /**
     * Reads the stream's max and current volume into the bar, picks the muted or normal icon, and
     * keeps lastVolume at the latest nonzero level; it is called from onCreate, onResume, the mute
     * button, the volume keys and the bar listener.
     */
    private void updateVolumeBar() {
        Timer t = new Timer();
        // Initialize the seekbar
        SeekBar seekbar = (SeekBar) findViewById(R.id.volume_bar);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        
        // Skips everything when the current layout has no volume bar.
        if (seekbar != null) {
            seekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            
            // Draw mute button icon as muted
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                ((ImageButton) findViewById(R.id.volume_icon))
                        .setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_volume_muted));
            }
            else {
                ((ImageButton) findViewById(R.id.volume_icon))
                .setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_volume));
                // Only nonzero levels are saved, so after muting from 6, lastVolume stays 6 and
                // unmuting returns to 6.
                lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            
        }
        t.print("updareVolumeBar");
    }
    
    /**
     * Make sure we always refresh the options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilds the menu through onCreateOptionsMenu each time it is about to show, and its
        // return value decides whether the menu is shown.
        return onCreateOptionsMenu(menu);
    }

    /**
     * Activate volume buttons to change media volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only stops playback here and then falls through to the parent handler, so the usual
        // back behavior still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Sounds.getInstance().isSongPlaying()) {
                Sounds.getInstance().stopPlaying();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Steps from lastVolume rather than re-reading the stream: with a max of 15 and
            // lastVolume 7 the stream goes to 8, and at 15 nothing changes; returning true
            // consumes the key so the platform's own volume handling does not also act.
            if (lastVolume < ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume + 1, 0);
            }
            updateVolumeBar();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Steps down from lastVolume, e.g. 3 becomes 2; the floor is 0, and a 0 result is
            // never stored back into lastVolume.
            if (lastVolume > 0) {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume - 1, 0);
            }
            updateVolumeBar();
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MUTE) {
            if (((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                    .getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                // With no saved volume, unmute to the lowest level
                if (lastVolume != 0) {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                            .setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, 0);
                }
                else {
                    ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                            .setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume + 1, 0);
                }
            }
            else {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                        .setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }
            updateVolumeBar();
            return true;
        }
        // Every other key goes to the parent handler.
        return super.onKeyDown(keyCode, event);
    }

    // Seekbar listener functions
    
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // When the seekbar value is changed, modify the media volume to match
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
        .setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
        // The bar's value is written to the stream on every callback, whether from the user or
        // from setProgress; the refresh that follows is what the flag guards.
        if (!isChangingVolume) {
            // updateVolumeBar() changes the seekbar progress, which calls
            // this listener again. This flag stops that recursion.
            isChangingVolume = true;
            updateVolumeBar();
            isChangingVolume = false;
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; touch start and stop need no handling because
     * every value change already arrives in onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Not used
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Not used
    }
    
    // This is for being able to keep even if rotated
    
    public Sound getCurrentSound() {
        return currentSound;
    }

    public void setCurrentSound(Sound currentSound) {
        // Writes the static field, so every instance sees the new sound.
        SoundsActivity.currentSound = currentSound;
    }

    public Uri getLastSetUri() {
        return lastSetUri;
    }

    public void setLastSetUri(Uri lastSetUri) {
        SoundsActivity.lastSetUri = lastSetUri;
    }
    
    // Methods that handle the options for the current sound
    
    public void addToFavorites() {
        // Needs a non-null current sound, since its name resource is read for the message and its
        // name for the event.
        Toast.makeText(
                this,
                getString(R.string.added_to_favorites) + " "
                        + getString(getCurrentSound().getNameString()), Toast.LENGTH_SHORT)
                .show();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Add to favorites", parameters);
        // Shows the message and logs the event before the sound is handed to the Sounds singleton.
        Sounds.getInstance().addToFavorites(getCurrentSound());
    }

    public void removeFromFavorites() {
        Toast.makeText(
                this,
                getString(R.string.deleted_from_favorites) + " "
                        + getString(getCurrentSound().getNameString()),
                        Toast.LENGTH_SHORT)
                .show();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Remove from favorites", parameters);
        Sounds.getInstance().removeFromFavorites(getCurrentSound());
    }

    /**
     * Logs the attempt, then copies, registers and sets the sound as the default phone ringtone; a
     * false result shows an error and logs a separate error event with a new parameter map.
     */
    public void setPhoneRingtone() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Set as ringtone - Phone", parameters);
        if (!setSoundAsRingTone(getCurrentSound(), RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(this, R.string.error_ringtone, Toast.LENGTH_SHORT)
                    .show();
            parameters = new HashMap<String, String>();
            parameters.put("Sound", getCurrentSound().getName());
            FlurryAgent.logEvent("Error setting ringtone", parameters);
        } else {
            Toast.makeText(this, R.string.ringtone_set,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setNotificationRingtone() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Set as ringtone - Notification",
                parameters);
        // Same flow as the phone ringtone, but with the notification type, which places the file
        // in the notifications folder.
        if (!setSoundAsRingTone(getCurrentSound(), RingtoneManager.TYPE_NOTIFICATION)) {
            Toast.makeText(this, R.string.error_ringtone, Toast.LENGTH_SHORT)
                    .show();
            parameters = new HashMap<String, String>();
            parameters.put("Sound", getCurrentSound().getName());
            FlurryAgent.logEvent("Error setting ringtone", parameters);
        } else {
            Toast.makeText(this, R.string.ringtone_set,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setAlarmRingtone() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Set as ringtone - Alarm", parameters);
        // Same flow with the alarm type, which places the file in the alarms folder.
        if (!setSoundAsRingTone(getCurrentSound(), RingtoneManager.TYPE_ALARM)) {
            Toast.makeText(this, R.string.error_ringtone, Toast.LENGTH_SHORT)
                    .show();
            parameters = new HashMap<String, String>();
            parameters.put("Sound", getCurrentSound().getName());
            FlurryAgent.logEvent("Error setting ringtone", parameters);
        } else {
            Toast.makeText(this, R.string.ringtone_set,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setContactRingtone() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Set as ringtone - Contact",
                parameters);
        // Only opens the picker; the copy, registration and contact update happen in
        // onActivityResult.
        startContactRingtoneSelect();
    }
    
    public void shareSoundOption() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Share sound", parameters);
        // A false result means the raw sound could not be read or written to storage; once the
        // chooser has been started the result is true.
        if (!shareSound(getCurrentSound())) {
                Toast.makeText(this, R.string.error_sharing, Toast.LENGTH_SHORT)
                        .show();
        }
    }

    public void shareSoundLinkOption() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Share as link", parameters);
        // Builds a text link, so no file is written.
        shareSoundLink(getCurrentSound());
    }

    public void playEternallyOption() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Sound", getCurrentSound().getName());
        FlurryAgent.logEvent("Play sound continuously", parameters);
        Toast.makeText(
                SoundsActivity.this,
                getString(R.string.playing_continuously) + " "
                        + getString(getCurrentSound().getNameString()), Toast.LENGTH_SHORT).show();
        // Plays the raw resource of the current sound through the Sounds singleton after showing
        // the message.
        Sounds.getInstance().playEternally(getCurrentSound().getSoundResource());
    }
    
    /**
     * Start the contact picker intent (for setting contact sound)
     */
    private void startContactRingtoneSelect() {
        Intent i = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);

        PackageManager manager = getPackageManager();
        // Checking for a handler first avoids the exception that startActivityForResult throws
        // when no app can pick contacts, and shows a message instead.
        List<ResolveInfo> infos = manager.queryIntentActivities(i, 0);
        if (infos.size() == 0) 
            Toast.makeText(this, R.string.error_contact_provider_missing,
                    Toast.LENGTH_SHORT).show();
        else 
            startActivityForResult(i, SoundsGlobals.CONTACTS_PICK_REQ_CODE);
    }

    /**
     * Here we receive the result of the contact picker after
     * starting it from startContactRingtoneSelect().
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only the contact-pick request code is handled; any other code, and any result other than
        // RESULT_OK, leaves things unchanged.
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
        case SoundsGlobals.CONTACTS_PICK_REQ_CODE: // contact sound
            if (resultCode == Activity.RESULT_OK) {
                // Passing false copies and registers the file and fills lastSetUri without
                // changing the device's default ringtone.
                if (setSoundAsRingTone(getCurrentSound(), RingtoneManager.TYPE_RINGTONE, false)) {
                    try {
                        Uri contactData = data.getData();
                        // The cursor is only opened and closed; the ringtone is written through
                        // update on the picked contact's Uri.
                        Cursor c = getContentResolver().query(contactData, null,
                                null, null, null);
                        try {
                            ContentValues values = new ContentValues();
                            // Stores the MediaStore Uri that setSoundAsRingTone just placed in
                            // lastSetUri, linking the contact to the registered file.
                            values.put(
                                    ContactsContract.Contacts.CUSTOM_RINGTONE,
                                    lastSetUri.toString());
                            getContentResolver().update(contactData, values,
                                    null, null);
                            c.close();
                        } catch (Exception e) {
                            // The cursor is closed on both paths; the rethrown RuntimeException
                            // lands in the outer catch, so any failure here ends in the
                            // provider-missing message.
                            c.close();
                            throw new RuntimeException(
                                    "Unable to set contact ringtone");
                        }

                        Toast.makeText(this, R.string.ringtone_set,
                                Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        Toast.makeText(this,
                                R.string.error_contact_provider_missing,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_ringtone,
                            Toast.LENGTH_SHORT).show();
                    
                    Map<String, String> parameters = new HashMap<String, String>();
                    // Only this failure path allows for a null sound, so the event still logs with
                    // the text "null" as its value.
                    if (getCurrentSound() == null) {
                        parameters.put("Sound", "null");
                    }
                    else {
                        parameters.put("Sound", getCurrentSound().getName());
                    }
                    FlurryAgent.logEvent("Error setting ringtone", parameters);
                }
            }
            break;
        default: // don't do anything
            break;
        }
    }

    /**
     * Shares the sound by passing it to the Intent chooser. Returns true if
     * operation completed successfully.
     */
    private boolean shareSound(Sound sound) {
        boolean result = false;
        // Shared files go to a fixed folder under external storage and are overwritten by name, so
        // each sound keeps one copy there.
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/cat.ereza.sounds.cats/";
        InputStream fIn = getResources().openRawResource(
                sound.getSoundResource());

        byte[] buffer = null;
        try {
            // The buffer size comes from available(), and the resource is read with one read call.
            int size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            // should never happen
            return false;
        }
        // The file name is the sound's name plus .mp3, e.g. a sound named X becomes X.mp3.
        String filename = sound.getName() + ".mp3";

        // Creates the folder and any missing parents before opening the output stream.
        boolean exists = (new File(path)).exists();
        if (!exists) {
            new File(path).mkdirs();
        }

        FileOutputStream save;
        try {
            // The stream is closed in finally, so a failed write still releases it before false is
            // returned.
            save = new FileOutputStream(path + filename);
            try {
                save.write(buffer);
                save.flush();
            } finally {
                save.close();
            }
        } catch (FileNotFoundException e) {
            // should never happen
            return false;
        } catch (IOException e) {
            // should never happen
            return false;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/mp3");
        // Receiving apps get a file Uri to the copy on external storage, not the raw resource.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("file://" + path + filename));

        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_sound)));

        // True only means the chooser was started; whether a target app finished the share is not
        // known here.
        result = true;
        return result;
    }
    
    
    /**
     * Shares the sound link by passing it to the Intent chooser (web address
     * with sound name).
     */
    public void shareSoundLink(Sound sound) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The link has the device language and the sound name as its two path segments, e.g.
        // language "es" and sound name X give .../es/X.
        String language = Locale.getDefault().getLanguage();

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_short) + " - "
                + getString(sound.getNameString()));
        // The subject pairs the short app name with the sound's display name, separated by " - ".
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                ("http://cat-sounds.example/" + language + "/" + sound.getName()));
        startActivity(Intent.createChooser(shareIntent,
                getString(R.string.share_sound_link)));
    }

    /**
     * Copies the sound to external storage, registers it in the MediaStore
     * and sets it as the default sound of the given type.
     */
    private boolean setSoundAsRingTone(Sound sound, int ringtoneType) {
        // The usual path: also makes the file the default sound of the given type.
        return setSoundAsRingTone(sound, ringtoneType, true);
    }
    
    /**
     * Returns false for a null sound, a failed copy, a failed MediaStore insert or a failed
     * default change. The MediaStore delete result is not checked.
     */
    private boolean setSoundAsRingTone(Sound sound, int ringtoneType, boolean doSetRingtone) {

        // Stays false for a null sound, so callers show their error message.
        boolean result = false;

        if (sound != null) {

            String path;

            // Each type has its own folder under external storage; any type besides alarm and
            // notification becomes TYPE_RINGTONE, so the default set later also uses the ringtone
            // type.
            if (ringtoneType == RingtoneManager.TYPE_ALARM) {
                path = Environment.getExternalStorageDirectory().getPath()
                        + "/media/audio/alarms/";
            } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
                path = Environment.getExternalStorageDirectory().getPath()
                        + "/media/audio/notifications/";
            } else {
                ringtoneType = RingtoneManager.TYPE_RINGTONE;
                path = Environment.getExternalStorageDirectory().getPath()
                        + "/media/audio/ringtones/";
            }
            InputStream fIn = getResources().openRawResource(
                    sound.getSoundResource());

            byte[] buffer = null;
            try {
                // Reads the whole raw resource into memory, as in shareSound, before writing the
                // copy.
                int size = fIn.available();
                buffer = new byte[size];
                fIn.read(buffer);
                fIn.close();
            } catch (IOException e) {
                // should never happen
                return false;
            }
            String filename = sound.getName() + ".mp3";

            // Creates the type's folder if needed; an existing file with the same name is
            // overwritten.
            boolean exists = (new File(path)).exists();
            if (!exists) {
                new File(path).mkdirs();
            }

            FileOutputStream save;
            try {
                save = new FileOutputStream(path + filename);
                try {
                    save.write(buffer);
                    save.flush();
                } finally {
                    save.close();
                }
            } catch (FileNotFoundException e) {
                // should never happen
                return false;
            } catch (IOException e) {
                // should never happen
                return false;
            }            

            // The file handle is used for the MediaStore row: its absolute path is the DATA key
            // and its length after the write is SIZE.
            File k = new File(path, filename);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, getString(sound.getNameString()));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.SIZE, k.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            // All three ringtone, notification and alarm flags are set whatever the requested
            // type, and the music flag is cleared.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            
            // Delete the previous one
            getContentResolver().delete(
                    MediaStore.Audio.Media.getContentUriForPath(k
                            .getAbsolutePath()),
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[] { k.getAbsolutePath() });
            
            // Insert it into the database
            Uri uri = getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(k
                            .getAbsolutePath()), values);
            // A null insert result means no row was made, so no Uri is kept and no default is
            // changed.
            if (uri == null) {
                return false;
            }
            
            // Stored before the default is set, so the contact flow can read it even when
            // doSetRingtone is false.
            setLastSetUri(uri);
            if (doSetRingtone) {
                try {
                    // Any Throwable here, such as a refused system settings write, turns into
                    // false instead of ending the activity.
                    RingtoneManager.setActualDefaultRingtoneUri(getBaseContext(),
                            ringtoneType, uri);
                } catch (Throwable t) {
                    return false;
                }
            }
            result = true;
        }

        return result;
    }

    public void addToPlaylist() {
        // Appends the current sound and saves the playlist at once, before the message is shown.
        Sounds.getInstance().getCurrentPlaylist().add(getCurrentSound());
        Sounds.getInstance().saveCurrentPlaylist();
        Toast.makeText(
                this,
                getString(R.string.added_to_playlist) + " "
                        + getString(getCurrentSound().getNameString()), Toast.LENGTH_SHORT)
                .show();
    }
    
    public void prankMode() {
        Intent i = new Intent(this, MotionDetectInfoActivity.class);
        // The Sound object goes into the intent as an extra, so Sound must be a type that putExtra
        // accepts, such as Serializable or Parcelable.
        i.putExtra("sound", getCurrentSound());
        startActivity(i);
    }

    public void showVideo() {
        // Sounds without a video resource do nothing.
        if (getCurrentSound().getVideoResource() != null) {
            // Stripping the watch-page prefix leaves the video id, e.g. a link ending in
            // watch?v=abc becomes vnd.youtube:abc, which the YouTube app handles when it is
            // installed.
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + getCurrentSound().getVideoResource().replace("http://www.youtube.com/watch?v=", "")));
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(i,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // When no activity handles the vnd.youtube scheme, the full video link is opened
            // instead, usually in a browser.
            if (list.size() == 0) {
                i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getCurrentSound().getVideoResource()));
            }
            // With the fallback in place, an app for at least one of the two forms is assumed to
            // be installed.
            startActivity(i);
        }
    }

}
