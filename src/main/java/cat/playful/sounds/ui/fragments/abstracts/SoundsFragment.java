/*
 * Lists sounds in a RecyclerView and acts on whichever sound the adapter reports through
 * SoundEventsListener: sharing it as a tagged MP3 file or as a web link, setting it as phone,
 * notification, alarm or contact ringtone, adding it to the playlist, opening its video, starting
 * prank mode, or handing it back to the widget picker. Subclasses supply the list through
 * getSounds and can switch section and popularity display. The ringtone flow runs across several
 * callbacks: setRingtone stores lastChosenSound, which survives recreation in the saved-state
 * bundle and is read back after a permission result or a contact pick. While resumed, the fragment
 * is registered on the default EventBus, where it reloads its list on refresh events, plays a
 * random entry on request, and rebuilds its layout when a sticky display-settings event is
 * present.
 */
package cat.playful.sounds.ui.fragments.abstracts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.BuildConfig;
import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventPlayRandomSound;
import cat.playful.sounds.events.EventRefreshSounds;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.logic.SoundEventsListener;
import cat.playful.sounds.ui.activities.SelectForWidgetActivity;
import cat.playful.sounds.ui.activities.VideoActivity;
import cat.playful.sounds.ui.adapters.SoundsAdapter;
import cat.playful.sounds.ui.components.GridAutofitLayoutManager;
import cat.playful.sounds.ui.fragments.FavoritesFragment;
import cat.playful.sounds.ui.fragments.MainFragment;
import cat.playful.sounds.ui.fragments.PopularFragment;
import cat.playful.sounds.ui.fragments.PrankModeDialogFragment;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import com.google.android.material.divider.MaterialDividerItemDecoration;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SoundsFragment extends Fragment implements SoundEventsListener {

    /**
     * Request code for the contact picker started in startContactRingtoneSelect and matched in
     * onActivityResult; it is kept apart from the SAVE_RINGTONE_TYPE_* values, which also serve as
     * permission request codes.
     */
    private static final int CONTACTS_PICK_REQ_CODE = 201;
    /**
     * Ringtone targets accepted by setRingtone; the chosen value is also passed as the permission
     * request code, so onRequestPermissionsResult can hand requestCode straight back to
     * setRingtone.
     */
    public static final int SAVE_RINGTONE_TYPE_PHONE = 101;
    public static final int SAVE_RINGTONE_TYPE_NOTIFICATION = 102;
    public static final int SAVE_RINGTONE_TYPE_ALARM = 103;
    public static final int SAVE_RINGTONE_TYPE_CONTACT = 104;

    /**
     * Bundle key for lastChosenSound, so a pending ringtone action keeps its sound if the fragment
     * is recreated while the user is in a permission dialog or the contact picker.
     */
    private static final String STATE_LAST_CHOSEN_SOUND = "lastChosenSound";

    /**
     * Untagged intermediate copy written in the cache sounds folder; it is deleted after tagging,
     * so only <id>.mp3 remains for sharing.
     */
    private static final String TEMPORARY_SHARE_SAVE_FILE = "_temporary_file_.mp3";
    /**
     * Prefix removed from a sound's video URL, so only the remaining id is passed to
     * VideoActivity.
     */
    private static final String YOUTUBE_URL_START = "https://www.youtube.com/watch?v=";

    /**
     * Sound picked for a ringtone action, held between setRingtone and the later permission or
     * contact-picker callback, neither of which receives the sound itself; cleared once a contact
     * pick returns, whatever its result.
     */
    private Sound lastChosenSound;

    /**
     * Same list instance given to soundsAdapter; refreshes clear and refill it in place so the
     * adapter keeps seeing the current data.
     */
    protected List<Sound> sounds;

    protected SoundsAdapter soundsAdapter;

    /**
     * Set only in list mode and null in grid mode; the null check in onCreateView chooses the
     * inset helper, and onResume replaces or clears it when the display mode changes.
     */
    @Nullable
    private MaterialDividerItemDecoration dividerItemDecoration;

    protected RecyclerView soundsRecyclerView;

    protected View soundsEmptyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and lastChosenSound stays null.
        if (savedInstanceState != null) {
            lastChosenSound = (Sound) savedInstanceState.getSerializable(STATE_LAST_CHOSEN_SOUND);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(STATE_LAST_CHOSEN_SOUND, lastChosenSound);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sounds, container, false);

        soundsRecyclerView = rootView.findViewById(R.id.sounds_recycler_view);
        soundsEmptyLayout = rootView.findViewById(R.id.sounds_empty_layout);

        // The search query comes from a parent MainFragment and is null for any other parent.
        sounds = getSounds(getCurrentSearchQuery());
        soundsAdapter = new SoundsAdapter(sounds, this, mustShowSections(), mustShowPopularity());

        RecyclerView.LayoutManager layoutManager;
        if (SharedPreferencesUtils.getBoolean("show_as_list", false)) {
            layoutManager = new LinearLayoutManager(getContext());
            soundsAdapter.setShowAsList(true);
            soundsAdapter.setHideImages(SharedPreferencesUtils.getBoolean("hide_images", false));
            // The divider follows the linear manager's orientation, which is vertical for a
            // LinearLayoutManager built with only a context.
            dividerItemDecoration = new MaterialDividerItemDecoration(soundsRecyclerView.getContext(), ((LinearLayoutManager) layoutManager).getOrientation());
            soundsRecyclerView.addItemDecoration(dividerItemDecoration);
        } else {
            layoutManager = new GridAutofitLayoutManager(getContext());
            ((GridAutofitLayoutManager) layoutManager).setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.grid_elements_width));
            soundsAdapter.setShowAsList(false);
            soundsAdapter.setHideImages(SharedPreferencesUtils.getBoolean("hide_images", false));
        }

        soundsRecyclerView.setLayoutManager(layoutManager);
        soundsRecyclerView.setAdapter(soundsAdapter);

        // In list mode the inset helper that also takes the divider is used; the empty layout
        // below gets the same horizontal insets with no bottom padding.
        if (dividerItemDecoration != null) {
            UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottomAndDivider(soundsRecyclerView, 0, 0, 8, dividerItemDecoration);
        } else {
            UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(soundsRecyclerView, 0, 0, 8);
        }
        UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(soundsEmptyLayout, 0, 0, 0);

        // Shows either the list or the empty placeholder for the data just loaded.
        setLayoutState();

        return rootView;
    }

    /**
     * Exactly one of the list and the empty layout is visible, depending on whether sounds is
     * empty; call it after each change to sounds.
     */
    protected void setLayoutState() {
        if (sounds.isEmpty()) {
            soundsRecyclerView.setVisibility(View.GONE);
            soundsEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            soundsRecyclerView.setVisibility(View.VISIBLE);
            soundsEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void shareSound(Sound sound) {
        // Playback stops before the chooser opens.
        SoundsPlayer.stopPlaying();
        // Sharing goes ahead only if the tagged copy was written; on failure
        // storeSoundToInternalStorage has already shown an error toast.
        if (storeSoundToInternalStorage(sound)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/mpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://" +
                            getContext().getPackageName() +
                            ".fileprovider/sounds/" +
                            sound.getId() +
                            ".mp3"));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_sound)));

            AnalyticsHelper.trackEvent("share_sound", "id", sound.getId(), "source", getAnalyticsScreenType());
        }
    }

    @Override
    public void shareSoundAsUrl(Sound sound) {
        SoundsPlayer.stopPlaying();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_short) + " - " + getString(sound.getStringResourceId()));
        // The sound id is appended to WEBSITE_URL with no separator added, so any trailing slash
        // has to be part of WEBSITE_URL.
        shareIntent.putExtra(Intent.EXTRA_TEXT, BuildConfig.WEBSITE_URL + sound.getId());
        startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_share_sound_as_url)));

        AnalyticsHelper.trackEvent("share_sound_as_url", "id", sound.getId(), "source", getAnalyticsScreenType());
    }

    /**
     * Copies the sound's raw resource to <cache>/sounds/, first as the temporary file and then,
     * through setUpTags, as <id>.mp3 with ID3v1 tags. Each stage that fails (reading the resource,
     * writing the copy, tagging) shows the same error toast and returns false; true means <id>.mp3
     * is ready to share.
     */
    private boolean storeSoundToInternalStorage(Sound sound) {
        String directoryPath = getContext().getCacheDir().getPath() + "/sounds/";
        InputStream inputStream = getResources().openRawResource(sound.getSoundResourceId());
        byte[] soundBuffer;
        try {
            // The buffer is sized from available() and filled by a single read call.
            soundBuffer = new byte[inputStream.available()];
            inputStream.read(soundBuffer);
            inputStream.close();
        } catch (IOException ioException) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        }

        String originalFile = sound.getId() + ".mp3";
        // The sounds folder is created on first use; if that fails, the FileOutputStream below
        // throws and the error toast is shown.
        if (!(new File(directoryPath).exists())) {
            new File(directoryPath).mkdirs();
        }

        // write the original file
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(directoryPath + TEMPORARY_SHARE_SAVE_FILE);
            // The inner finally closes the stream even when the write throws, and the outer catch
            // then reports the error.
            try {
                fos.write(soundBuffer);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        }

        // and tag it into the shared file
        File originalMp3 = new File(directoryPath, TEMPORARY_SHARE_SAVE_FILE);
        File destFile = new File(directoryPath, originalFile);
        // setUpTags wraps any failure in a RuntimeException, which is why this catch takes
        // Exception rather than IOException.
        try {
            setUpTags(sound, originalMp3, destFile);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            // The untagged intermediate file is removed whether tagging succeeded or not.
            originalMp3.delete();
        }
        return true;
    }

    @Override
    public void launchPrankMode(Sound sound) {
        SoundsPlayer.stopPlaying();
        PrankModeDialogFragment prankModeDialogFragment = new PrankModeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("sound", sound);
        prankModeDialogFragment.setArguments(args);
        prankModeDialogFragment.show(getParentFragmentManager(), "PrankModeDialogFragment");
    }

    /**
     * When a picked-contact intent is present the ringtone is written at once; otherwise a
     * non-cancelable yes/no dialog asks first. The message shows notification or alarm wording for
     * those two types and phone wording for every other type.
     */
    private void setSoundAsRingTone(final Sound sound, final int ringtoneType, Intent contactRingtoneIntent) {
        if (contactRingtoneIntent != null) {
            executeSetSoundAsRingTone(sound, ringtoneType, contactRingtoneIntent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.set_as_ringtone_confirmation_title)
                    .setMessage(ringtoneType == RingtoneManager.TYPE_NOTIFICATION ? R.string.set_as_ringtone_confirmation_message_notification : ringtoneType == RingtoneManager.TYPE_ALARM ? R.string.set_as_ringtone_confirmation_message_alarm : R.string.set_as_ringtone_confirmation_message_phone)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            executeSetSoundAsRingTone(sound, ringtoneType, null);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * Logs an analytics event for the type, copies the raw sound into a new MediaStore audio
     * entry, then either makes that entry the system default for the type or stores its URI as the
     * picked contact's custom ringtone. Each call inserts a new entry. Any Throwable along the way
     * ends in the error toast instead of propagating; success shows ringtone_set.
     */
    private void executeSetSoundAsRingTone(Sound sound, int ringtoneType, Intent contactRingtoneIntent) {
        if (ringtoneType == RingtoneManager.TYPE_ALARM) {
            AnalyticsHelper.trackEvent("set_as_alarm", "id", sound.getId(), "source", getAnalyticsScreenType());
        } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            AnalyticsHelper.trackEvent("set_as_notification", "id", sound.getId(), "source", getAnalyticsScreenType());
        } else {
            if (contactRingtoneIntent != null) {
                AnalyticsHelper.trackEvent("set_as_contact_ringtone", "id", sound.getId(), "source", getAnalyticsScreenType());
            } else {
                AnalyticsHelper.trackEvent("set_as_ringtone", "id", sound.getId(), "source", getAnalyticsScreenType());
            }
            // Any type other than alarm or notification is set to TYPE_RINGTONE, so the
            // IS_RINGTONE flag and setActualDefaultRingtoneUri below get the phone type.
            ringtoneType = RingtoneManager.TYPE_RINGTONE;
        }

        try {
            InputStream inputStream = getResources().openRawResource(sound.getSoundResourceId());
            int soundFileSize = inputStream.available();
            byte[] soundBuffer = new byte[soundFileSize];
            inputStream.read(soundBuffer);
            inputStream.close();

            ContentValues values = new ContentValues();
            // Question marks are removed from every text column written here: title, display name,
            // album and artist.
            values.put(MediaStore.MediaColumns.TITLE, getString(sound.getStringResourceId()).replace("?", ""));
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, (getString(R.string.app_name) + " - " + getString(sound.getStringResourceId())).replace("?", ""));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.SIZE, soundFileSize);
            values.put(MediaStore.Audio.AudioColumns.ALBUM, getString(R.string.app_name).replace("?", ""));
            values.put(MediaStore.Audio.AudioColumns.ARTIST, getString(R.string.app_name).replace("?", ""));
            // Exactly one of the three type flags is true, because by now ringtoneType is
            // ringtone, notification or alarm.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);


            // The entry is inserted first so its URI can be opened for writing; the sound bytes
            // are then streamed into it, and the stream is closed even if the write fails.
            Uri ringtoneDefaultUri = getContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream outputStream = getContext().getContentResolver().openOutputStream(ringtoneDefaultUri);
            try {
                outputStream.write(soundBuffer);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            // With no contact intent, the new entry becomes the device default for the type; this
            // path relies on the write-settings access that setRingtone checks.
            if (contactRingtoneIntent == null) {
                RingtoneManager.setActualDefaultRingtoneUri(getContext(), ringtoneType, ringtoneDefaultUri);
            } else {
                final Uri pickedContact = contactRingtoneIntent.getData();
                final Cursor cursor = getContext().getContentResolver().query(pickedContact, null, null, null, null);
                try {
                    final ContentValues contactValues = new ContentValues();
                    // The contact's CUSTOM_RINGTONE column gets the MediaStore URI as a string; a
                    // failure is rethrown and lands in the outer catch, which shows the error
                    // toast.
                    contactValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneDefaultUri.toString());
                    getContext().getContentResolver().update(pickedContact, contactValues, null, null);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to set contact ringtone", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            Toast.makeText(getActivity(), R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            Toast.makeText(getActivity(), R.string.error_ringtone, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the concrete subclass to the analytics "source" value; any fragment that is neither
     * FavoritesFragment nor PopularFragment reports "all_sounds".
     */
    private String getAnalyticsScreenType() {
        if (this instanceof FavoritesFragment) {
            return "favorites";
        } else if (this instanceof PopularFragment) {
            return "popular";
        } else {
            return "all_sounds";
        }
    }

    @Override
    public void setRingtone(Sound sound, final int permissionsRequestCode) {
        SoundsPlayer.stopPlaying();
        lastChosenSound = sound;
        switch (permissionsRequestCode) {
            case SAVE_RINGTONE_TYPE_PHONE:
                // Settings.System.canWrite reports the special write-settings access, which the
                // user grants on a system settings screen rather than through a runtime permission
                // dialog.
                if (Settings.System.canWrite(getContext())) {
                    setSoundAsRingTone(sound, RingtoneManager.TYPE_RINGTONE, null);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.set_ringtone_system_settings_title)
                            .setMessage(R.string.set_ringtone_system_settings_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    // The "package:" data opens the write-settings page for this
                                    // app.
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.create().show();
                }
                break;
            case SAVE_RINGTONE_TYPE_NOTIFICATION:
                if (Settings.System.canWrite(getContext())) {
                    setSoundAsRingTone(sound, RingtoneManager.TYPE_NOTIFICATION, null);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.set_ringtone_system_settings_title)
                            .setMessage(R.string.set_ringtone_system_settings_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            case SAVE_RINGTONE_TYPE_ALARM:
                if (Settings.System.canWrite(getContext())) {
                    setSoundAsRingTone(sound, RingtoneManager.TYPE_ALARM, null);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.set_ringtone_system_settings_title)
                            .setMessage(R.string.set_ringtone_system_settings_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            case SAVE_RINGTONE_TYPE_CONTACT:
                // Contacts permission is checked first and write settings second, so the contact
                // picker opens only when both are granted.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    if (Settings.System.canWrite(getContext())) {
                        startContactRingtoneSelect();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.set_ringtone_system_settings_title)
                                .setMessage(R.string.set_ringtone_system_settings_message)
                                .setCancelable(false)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.set_ringtone_permission_contacts_title)
                            .setMessage(R.string.set_ringtone_permission_contacts_message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The list gets WRITE_CONTACTS only if it is still missing
                                    // when the button is tapped; the request code is
                                    // SAVE_RINGTONE_TYPE_CONTACT, so the result can go back into
                                    // setRingtone.
                                    List<String> permissionsToRequest = new ArrayList<>();

                                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                        permissionsToRequest.add(Manifest.permission.WRITE_CONTACTS);
                                    }
                                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), permissionsRequestCode);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            default:
                // Codes outside the four SAVE_RINGTONE_TYPE_* constants are rejected.
                throw new RuntimeException("Unknown permissionsRequestCode");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result, which the system delivers when a request is interrupted, is ignored
        // without changing lastChosenSound.
        if (grantResults.length == 0) {
            return;
        }

        // Collects the names of permissions that were not granted, pairing each grantResults entry
        // with the permissions entry at the same index.
        List<String> permissionDeniedList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permissionDeniedList.add(permissions[i]);
            }
        }

        if (!permissionDeniedList.isEmpty()) {
            boolean permissionForeverDenied = false;
            for (int i = 0; i < permissionDeniedList.size(); i++) {
                // After a denial, a false rationale answer is read as "don't ask again"; one such
                // permission is enough to choose the dialog that links to the app's settings.
                if (!shouldShowRequestPermissionRationale(permissionDeniedList.get(i))) {
                    permissionForeverDenied = true;
                }
            }

            if (permissionForeverDenied) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.set_ringtone_permission_denied_title)
                        .setMessage(R.string.set_ringtone_permission_denied_forever_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.set_ringtone_permission_denied_forever_open_settings, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Opens the system details page for this app, where the user can
                                // grant the permission by hand.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.set_ringtone_permission_denied_title)
                        .setMessage(R.string.set_ringtone_permission_denied_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        } else {
            // requestCode is the SAVE_RINGTONE_TYPE_* value given to requestPermissions, so
            // setRingtone runs its checks again with the restored lastChosenSound and, for
            // contacts, now moves on to the write-settings check.
            setRingtone(lastChosenSound, requestCode);
        }
    }

    /**
     * Opens the system contact picker after checking that some activity can handle the pick
     * intent; without one a toast is shown, because starting an unresolvable intent would throw
     * ActivityNotFoundException.
     */
    private void startContactRingtoneSelect() {
        Intent contactRingtoneIntent = new Intent(Intent.ACTION_PICK);
        contactRingtoneIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        List<ResolveInfo> resolvedIntentActivities = getContext().getPackageManager().queryIntentActivities(contactRingtoneIntent, 0);
        if (resolvedIntentActivities.isEmpty()) {
            Toast.makeText(getActivity(), R.string.error_contact_provider_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(contactRingtoneIntent, CONTACTS_PICK_REQ_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CONTACTS_PICK_REQ_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            setSoundAsRingTone(lastChosenSound, RingtoneManager.TYPE_RINGTONE, data);
        }
        lastChosenSound = null;
    }

    /**
     * Reads the untagged soundFile, attaches a new ID3v1 tag and saves the result to the separate
     * file. The tag holds the app name as artist and album, the sound's title, and a comment built
     * from the mp3_comment_contents format with the app name and a store link for this package.
     */
    private void setUpTags(Sound sound, File soundFile, File file) {
        try {
            Mp3File mp3file = new Mp3File(soundFile);
            ID3v1 id3v1Tag = new ID3v1Tag();
            id3v1Tag.setArtist(getString(R.string.app_name));
            id3v1Tag.setTitle(getString(sound.getStringResourceId()));
            id3v1Tag.setAlbum(getString(R.string.app_name));
            id3v1Tag.setComment(getString(R.string.mp3_comment_contents, getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            mp3file.setId3v1Tag(id3v1Tag);
            mp3file.save(file.getAbsolutePath());

        } catch (Exception e) {
            // Every failure is wrapped in an unchecked exception; storeSoundToInternalStorage
            // catches it and shows the error toast.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void addToPlaylist(Sound sound) {
        List<PlaylistElement> lastElementInPlaylist = DatabaseHelper.getHelper().getDaoSession()
                .getPlaylistElementDao()
                .queryBuilder()
                .orderDesc(PlaylistElementDao.Properties.SortOrder)
                .limit(1)
                .list();
        long newSortOrder;
        if (lastElementInPlaylist.isEmpty()) {
            newSortOrder = 0;
        } else {
            newSortOrder = lastElementInPlaylist.get(0).getSortOrder() + 1;
        }
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().insert(new PlaylistElement(null, sound.getId(), newSortOrder));

        AnalyticsHelper.trackEvent("add_to_playlist", "id", sound.getId(), "source", getAnalyticsScreenType());

        Toast.makeText(getContext(), R.string.added_to_playlist, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showVideo(Sound sound) {
        // Playback stops before the video screen opens.
        SoundsPlayer.stopPlaying();
        Intent videoActivity = new Intent(getActivity(), VideoActivity.class);
        // Removing the prefix leaves the id: the prefix followed by "abc123" gives "abc123". A URL
        // in any other form is passed through unchanged.
        videoActivity.putExtra("video_id", sound.getVideoUrl().replace(YOUTUBE_URL_START, ""));
        videoActivity.putExtra("video_title", getString(sound.getStringResourceId()));
        startActivity(videoActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (EventBus.getDefault().getStickyEvent(EventStickyDisplaySettingsChanged.class) != null) {
            RecyclerView.LayoutManager layoutManager;
            if (SharedPreferencesUtils.getBoolean("show_as_list", false)) {
                layoutManager = new LinearLayoutManager(getContext());
                soundsAdapter.setShowAsList(true);
                soundsAdapter.setHideImages(SharedPreferencesUtils.getBoolean("hide_images", false));
                // The current divider is removed before a new one is added, so repeated switches
                // do not stack dividers.
                soundsRecyclerView.removeItemDecoration(dividerItemDecoration);
                dividerItemDecoration = new MaterialDividerItemDecoration(soundsRecyclerView.getContext(), ((LinearLayoutManager) layoutManager).getOrientation());
                soundsRecyclerView.addItemDecoration(dividerItemDecoration);
            } else {
                layoutManager = new GridAutofitLayoutManager(getContext());
                ((GridAutofitLayoutManager) layoutManager).setColumnWidth(getResources().getDimensionPixelOffset(R.dimen.grid_elements_width));
                soundsAdapter.setShowAsList(false);
                soundsAdapter.setHideImages(SharedPreferencesUtils.getBoolean("hide_images", false));
                soundsRecyclerView.removeItemDecoration(dividerItemDecoration);
                // Null marks grid mode, as in onCreateView.
                dividerItemDecoration = null;
            }
            soundsRecyclerView.setLayoutManager(layoutManager);
            // A full rebind is needed because the adapter's list/grid and image flags change how
            // every item is drawn.
            soundsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, the reverse of registering after super.onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshSounds event) {
        // A list refresh runs in two cases: when the event came from a different adapter
        // (including a null sender), or when it is a favourite removal and this is the
        // FavoritesFragment. Other events from this fragment's own adapter are ignored. The list
        // is refilled in place so the adapter keeps the same reference.
        if (event.getSenderAdapter() != soundsAdapter || (event.isFavoriteRemoval() && this instanceof FavoritesFragment)) {
            sounds.clear();
            sounds.addAll(getSounds(getCurrentSearchQuery()));

            soundsAdapter.notifyDataSetChanged();
            setLayoutState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventPlayRandomSound event) {
        // Favourite-origin events are handled only by FavoritesFragment and all other events only
        // by the other fragments; because && binds tighter than ||, this reads as two separate
        // alternatives.
        if (!event.isFromFavorites() && !(this instanceof FavoritesFragment) || event.isFromFavorites() && this instanceof FavoritesFragment) {
            if (!sounds.isEmpty()) {
                // nextInt(size) returns 0 to size-1; the emptiness check above matters because
                // nextInt(0) throws.
                Sound soundToPlay = sounds.get(new Random().nextInt(sounds.size()));
                SoundsPlayer.playSound(soundToPlay);
                // The incremented play count is saved, then a refresh with a null sender is posted
                // so that every registered list reloads, this one included.
                soundToPlay.setNumberOfPlays(soundToPlay.getNumberOfPlays() + 1);
                DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(soundToPlay);
                EventBus.getDefault().post(new EventRefreshSounds(null, false));

                AnalyticsHelper.trackEvent("play_sound", "id", soundToPlay.getId(), "source", "random");
            } else {
                Toast.makeText(getActivity(), R.string.error_no_sounds_to_randomize, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the sounds to display, filtered by searchText, which is null when the parent is not
     * a MainFragment. It is called in onCreateView and on each refresh, where its result is copied
     * into the shared list.
     */
    protected abstract List<Sound> getSounds(String searchText);

    /**
     * Default for subclasses: sections are shown. It is read only when the adapter is built in
     * onCreateView.
     */
    protected boolean mustShowSections() {
        return true;
    }

    /**
     * Default for subclasses: popularity is hidden; it is also read only when the adapter is
     * built.
     */
    protected boolean mustShowPopularity() {
        return false;
    }

    protected String getCurrentSearchQuery() {
        // instanceof is already false for null, so the type test alone would decide this.
        if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
            return ((MainFragment) getParentFragment()).getCurrentSearchQuery();
        }
        return null;
    }

    @Override
    public boolean isSelectForWidgetActivity() {
        // True when the host is SelectForWidgetActivity, in which case the selection goes back to
        // the widget setup.
        return getActivity() instanceof SelectForWidgetActivity;
    }

    @Override
    public void setResultForSelection(Sound sound) {
        // Outside SelectForWidgetActivity this only stops playback.
        SoundsPlayer.stopPlaying();
        if (isSelectForWidgetActivity()) {
            ((SelectForWidgetActivity) getActivity()).setWidgetSound(sound);
        }
    }
}
