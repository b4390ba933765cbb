/*
 * Exercises the entries of a sound's popup menu on the main screen: sharing, the three ringtone
 * kinds, contact ringtone, video and prank mode. setUp builds a fresh MainActivity with sticky
 * EventBus events cleared. choose finds the sound's row through Screens.row, opens its menu and
 * taps the item with the given id. Each test then inspects what Robolectric's shadows recorded:
 * started intents, dialogs, toasts, and content resolver inserts or updates. tearDown destroys the
 * activity, stops playback and clears sticky events again, so no state carries into the next test.
 */
package cat.playful.sounds.ui;

import static cat.playful.sounds.ui.Screens.idle;
import static cat.playful.sounds.ui.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import cat.playful.sounds.BuildConfig;
import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.ui.activities.PrankModeActivity;
import cat.playful.sounds.ui.activities.VideoActivity;

import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The sound's popup menu in the main screen, each entry through the real activities.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundMenuTest {

    /**
     * Set in setUp and destroyed in tearDown; each test works on this one activity instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Media reports 1000 ms and no preparation delay, so any playback the screens start
        // behaves as if a file had loaded.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Clears sticky events before the activity is created, since sticky events are delivered
        // to subscribers as soon as they register.
        EventBus.getDefault().removeAllStickyEvents();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        SoundsPlayer.stopPlaying();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Opens the menu of the sound with this name in the All sounds tab and taps the entry. */
    private void choose(String name, int menuItemId) {
        row(activity, name).findViewById(R.id.sound_button_menu).performClick();
        idle();
        // The popup is the latest window the application shadow recorded; its content view wraps
        // the item list, so listIn searches the tree for it.
        ListView menu = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == menuItemId) {
                // Passing i as both position and id fires the popup's item listener as a real tap
                // would.
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Reached only when no item in the popup has that id.
        fail("no menu item " + menuItemId);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, or null if there is none;
     * for a view that is not a ViewGroup the loop condition fails at once.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void sharesATaggedMp3ThroughTheFileProviderAndALink() throws Exception {
        choose("Cat meowing", R.id.menu_share_sound);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, whose type and stream are checked next.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/mpeg", send.getType());
        // The stream is the FileProvider's address of the tagged copy in the cache
        File copy = new File(activity.getCacheDir(), "sounds/cat_meowing.mp3");
        assertEquals(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", copy),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Reads the cached copy back with mp3agic to confirm the share step wrote the ID3v1 title
        // and artist tags.
        Mp3File mp3 = new Mp3File(copy);
        assertEquals("Cat meowing", mp3.getId3v1Tag().getTitle());
        assertEquals(activity.getString(R.string.app_name), mp3.getId3v1Tag().getArtist());

        choose("Cat meowing", R.id.menu_share_sound_as_url);
        // The link is the site URL followed by the sound's id, here WEBSITE_URL plus cat_meowing.
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(BuildConfig.WEBSITE_URL + "cat_meowing", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ringtoneKindsAskForTheWriteSettingsGrantThenConfirmAndSetIt() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denies the write-settings app op, so choosing a ringtone kind must first show the prompt
        // that leads to the system settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose("Cat meowing", R.id.menu_alarm_ringtone);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.set_ringtone_system_settings_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Now allowed, so the following choices skip the prompt and go straight to the
        // confirmation dialog.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Each row pairs a menu id with its expected confirmation message; the row index equals
        // the index in flags of the column that kind should set.
        int[][] kinds = {
                {R.id.menu_phone_ringtone, R.string.set_as_ringtone_confirmation_message_phone},
                {R.id.menu_notification_ringtone, R.string.set_as_ringtone_confirmation_message_notification},
                {R.id.menu_alarm_ringtone, R.string.set_as_ringtone_confirmation_message_alarm}};
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM};
        for (int kind = 0; kind < kinds.length; kind++) {
            choose("Cat meowing", kinds[kind][0]);
            AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(kinds[kind][1]), shadowOf(confirmation).getMessage().toString());
            confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            assertEquals(activity.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
            // Inserts accumulate across the loop, one for each confirmed kind, so get(kind) picks
            // this pass's insert; indexing this way expects the denied attempt above to have
            // inserted nothing.
            ContentValues values = resolver.getInsertStatements().get(kind).getContentValues();
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(kind).getUri());
            assertEquals("Cat meowing", values.getAsString(MediaStore.MediaColumns.TITLE));
            for (int flag = 0; flag < flags.length; flag++) {
                // Exactly one flag must be true: for kind 1, the notification kind,
                // IS_NOTIFICATION is true and the other two are false.
                assertEquals(flags[flag], flag == kind, values.getAsBoolean(flags[flag]));
            }
        }
    }

    @Test
    public void contactRingtoneAsksForThePermissionThenSetsThePickedContact() {
        choose("Cat meowing", R.id.menu_contact_ringtone);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.set_ringtone_permission_contacts_message), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the prompt should request WRITE_CONTACTS; the request is kept so the test can
        // answer it below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CONTACTS, request.requestedPermissions[0]);

        // Granted, and a contacts app answers the picker
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        Intent pick = new Intent(Intent.ACTION_PICK).setType(ContactsContract.Contacts.CONTENT_TYPE);
        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "com.android.contacts";
        contacts.activityInfo.name = "ContactPicker";
        // Registers a resolver for the pick intent so that a contacts picker resolves when the
        // activity looks for one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(pick, contacts);
        // Delivers the grant directly, as the system would after the permission dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());

        Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
        // Returns the chosen contact as if the picker had finished with RESULT_OK.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().setData(contact));
        idle();

        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The contact's custom ringtone is a media store audio entry, so its URI starts with the
        // external audio content URI.
        assertTrue(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)
                .startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()));
        assertEquals(activity.getString(R.string.ringtone_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoOpensTheVideoScreenAndPrankModeStartsFromItsDialog() {
        choose("Cat meowing", R.id.menu_show_video);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // Builds the video screen from the intent the menu started, so it reads exactly the extras
        // the menu wrote.
        VideoActivity videoScreen = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertEquals("Cat meowing", videoScreen.getSupportActionBar().getTitle().toString());
        WebView web = videoScreen.findViewById(R.id.video_view);
        assertEquals("https://www.youtube.com/embed/Qm3kT7vXa2P", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        choose("Kitten 8", R.id.menu_prank_mode);
        // The prank options dialog is an AppCompat dialog, so it comes from ShadowDialog rather
        // than ShadowAlertDialog, which holds the platform dialogs used in the other tests.
        androidx.appcompat.app.AlertDialog options = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) options.findViewById(R.id.prankmode_delay)).setChecked(true);
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent prank = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrankModeActivity.class.getName(), prank.getComponent().getClassName());
        assertEquals("kitten_8", ((Sound) prank.getSerializableExtra("sound")).getId());
        // Each default is the opposite of the expected value, so a missing extra fails the check;
        // only delay, ticked above, should be true.
        assertEquals(List.of(false, true, false), List.of(prank.getBooleanExtra("hideScreen", true),
                prank.getBooleanExtra("delay", false), prank.getBooleanExtra("oneTime", true)));
    }
}
