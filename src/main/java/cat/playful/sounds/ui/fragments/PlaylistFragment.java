/*
 * Displays the stored playlist, ordered by its sort order, and lets the user play, stop, erase,
 * share, drag-reorder, remove or play single entries. The playlistElements list is the same object
 * handed to PlaylistAdapter. Every change made here must therefore be followed by an adapter
 * refresh and setLayoutState so the list and the empty view stay consistent. The options menu is
 * rebuilt from two inputs: whether the list is empty and SoundsPlayer.isPlaying. It is invalidated
 * after edits and whenever a snackbar event arrives. Sharing writes each sound followed by a
 * silence clip into a cache file, adds an ID3v1 tag, and hands the result to a send intent.
 */
package cat.playful.sounds.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cat.playful.sounds.R;
import cat.playful.sounds.data.SoundsPlayer;
import cat.playful.sounds.database.DatabaseHelper;
import cat.playful.sounds.database.dao.PlaylistElementDao;
import cat.playful.sounds.database.entities.PlaylistElement;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.events.EventShowHideSnackbar;
import cat.playful.sounds.events.EventStickyDisplaySettingsChanged;
import cat.playful.sounds.logic.PlaylistEventsListener;
import cat.playful.sounds.ui.adapters.PlaylistAdapter;
import cat.playful.sounds.ui.components.draggablerecyclerview.OnStartDragListener;
import cat.playful.sounds.ui.components.draggablerecyclerview.SimpleItemTouchHelperCallback;
import cat.playful.sounds.utils.AnalyticsHelper;
import cat.playful.sounds.utils.SharedPreferencesUtils;
import cat.playful.sounds.utils.UiUtils;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaylistFragment extends Fragment implements PlaylistEventsListener, OnStartDragListener {

    /**
     * Name of the untagged concatenation in the cache sounds directory; setUpTags writes a tagged
     * copy under the playlist title, and this file is then deleted.
     */
    private static final String TEMPORARY_SHARE_SAVE_FILE = "_temporary_file_.mp3";

    /**
     * Shared with the adapter and kept in the same order as each row's SortOrder, which runs
     * 0..n-1 after every removal.
     */
    private List<PlaylistElement> playlistElements;
    private RecyclerView playlistRecyclerView;
    private PlaylistAdapter playlistAdapter;
    private ItemTouchHelper itemTouchHelper;
    private View playlistEmptyLayout;
    private DividerItemDecoration dividerItemDecoration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the play, stop, erase and share actions
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist, container, false);
        playlistRecyclerView = view.findViewById(R.id.playlist_recycler_view);
        playlistEmptyLayout = view.findViewById(R.id.playlist_empty_layout);

        // Rows are loaded once per view creation; later edits update this list and the database
        // separately, so both must be changed together.
        playlistElements = DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().queryBuilder()
                .orderAsc(PlaylistElementDao.Properties.SortOrder).list();
        playlistAdapter = new PlaylistAdapter(playlistElements, this, this);
        playlistAdapter.setHideImages(SharedPreferencesUtils.getBoolean("hide_images", false));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        dividerItemDecoration = new DividerItemDecoration(playlistRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        playlistRecyclerView.addItemDecoration(dividerItemDecoration);
        playlistRecyclerView.setLayoutManager(layoutManager);
        playlistRecyclerView.setAdapter(playlistAdapter);
        // The touch helper calls back into the adapter for moves and swipes, and onStartDrag
        // starts a drag on it.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(playlistAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(playlistRecyclerView);

        UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(playlistRecyclerView, 0, 0, 0);
        UiUtils.applyHorizontalWindowInsetsToViewWithLeftRightPaddingAndNonAdBottom(playlistEmptyLayout, 0, 0, 0);

        setLayoutState();

        return view;
    }

    /**
     * Swaps the list and the empty placeholder; call it after any change to playlistElements,
     * because the adapter refresh alone never toggles these views.
     */
    private void setLayoutState() {
        if (playlistElements.isEmpty()) {
            playlistRecyclerView.setVisibility(View.GONE);
            playlistEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            playlistRecyclerView.setVisibility(View.VISIBLE);
            playlistEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.trackEnterView(requireActivity(), "Playlist screen");
        // Registration is paired with unregister in onPause; EventBus rejects registering the same
        // subscriber twice, so the two must stay balanced across the lifecycle.
        EventBus.getDefault().register(this);
        getActivity().setTitle(R.string.title_playlist);

        // When the display-settings sticky event is present, the hide-images flag is re-read and
        // the decoration and layout manager are replaced, so rows are redrawn with the current
        // settings.
        if (EventBus.getDefault().getStickyEvent(EventStickyDisplaySettingsChanged.class) != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            playlistAdapter.setHideImages(SharedPreferencesUtils.getBoolean("hide_images", false));
            playlistRecyclerView.removeItemDecoration(dividerItemDecoration);
            dividerItemDecoration = new DividerItemDecoration(playlistRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
            playlistRecyclerView.addItemDecoration(dividerItemDecoration);
            playlistRecyclerView.setLayoutManager(layoutManager);
            playlistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Sticky, so the last play-state event is delivered again on register in onResume; rebuilding
     * the menu keeps the play/stop item in step with playback.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventShowHideSnackbar eventShowHideSnackbar) {
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_playlist_play) {
            playPlaylist();
        } else if (id == R.id.menu_playlist_stop) {
            stopPlaylist();
        } else if (id == R.id.menu_playlist_erase) {
            erasePlaylist();
        } else if (id == R.id.menu_playlist_share) {
            sharePlaylist();
        }
        // The base result is returned even for handled items; the actions above do not depend on
        // it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Playback is stopped before the file is built. The chooser only opens when the file was
     * written and tagged; failures have already shown a toast.
     */
    private void sharePlaylist() {
        stopPlaylist();
        // Generate an MP3 concatenating the sound files with silence between each one
        if (storePlaylistToInternalStorage(playlistElements)) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/mpeg");
            // The URI path ends in the same name that storePlaylistToInternalStorage gives the
            // tagged output, under the cache sounds directory.
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + getContext().getPackageName() + ".fileprovider/sounds/" + getString(R.string.mp3_title_contents_playlist) + ".mp3"));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.menu_share_sound)));
            AnalyticsHelper.trackEvent("share_playlist", "playlist_size", String.valueOf(playlistElements.size()));
        }
    }

    /**
     * Returns true only when every write, the close and the tagging all succeed. Each element
     * contributes its raw sound followed by the silence clip, so three sounds give sound, silence,
     * sound, silence, sound, silence. An empty list would give an empty file, but the share item
     * is only offered when the list has entries.
     */
    private boolean storePlaylistToInternalStorage(List<PlaylistElement> playlistElements) {
        String dirPath = getContext().getCacheDir().getPath() + "/sounds/";
        if (!new File(dirPath).exists()) {
            new File(dirPath).mkdirs();
        }
        FileOutputStream os;
        try {
            os = new FileOutputStream(dirPath + TEMPORARY_SHARE_SAVE_FILE);
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        }

        for (PlaylistElement playlistElement : playlistElements) {
            try {
                InputStream inputStream = getResources().openRawResource(playlistElement.getSound().getSoundResourceId());
                // The buffer is sized from available() and filled with a single read; the whole
                // buffer is then written.
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                inputStream.close();
                os.write(buffer, 0, length);
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
                // The output stream is closed before returning false so the file handle is not
                // left open; a close error is ignored because the failure is already reported.
                try {
                    os.close();
                } catch (IOException ignore) {
                }
                return false;
            }
            // Silence between sounds
            try {
                InputStream inputStream = getResources().openRawResource(R.raw.silence);
                int length = inputStream.available();
                byte[] buffer = new byte[length];
                inputStream.read(buffer);
                inputStream.close();
                os.write(buffer, 0, length);
            } catch (IOException e) {
                Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
                try {
                    os.close();
                } catch (IOException ignore) {
                }
                return false;
            }
        }

        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Write the ID3 tags into the final file and remove the temporary one
        File file = new File(dirPath, TEMPORARY_SHARE_SAVE_FILE);
        try {
            // setUpTags wraps any error in a RuntimeException, which this catch turns into a toast
            // and a false result.
            setUpTags(file, new File(dirPath, getString(R.string.mp3_title_contents_playlist) + ".mp3"));
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.error_sharing_file, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            // Runs on success and on failure, so only the tagged output file ever remains.
            file.delete();
        }

        return true;
    }

    /**
     * Mp3File parses the concatenated input, a new ID3v1 tag gets the app name as artist and album
     * plus the playlist title, and the result is saved under outputFile.
     */
    private void setUpTags(File inputFile, File outputFile) {
        try {
            Mp3File mp3File = new Mp3File(inputFile);
            ID3v1 id3v1Tag = new ID3v1Tag();
            id3v1Tag.setArtist(getString(R.string.app_name));
            id3v1Tag.setTitle(getString(R.string.mp3_title_contents_playlist));
            id3v1Tag.setAlbum(getString(R.string.app_name));
            // The comment string is formatted with the app name and a store page address built
            // from the package name.
            id3v1Tag.setComment(getString(R.string.mp3_comment_contents_playlist, getString(R.string.app_name),
                    "https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
            mp3File.setId3v1Tag(id3v1Tag);
            mp3File.save(outputFile.getAbsolutePath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Tracking and stopping happen before the user answers, so they also run when the erase is
     * declined.
     */
    private void erasePlaylist() {
        AnalyticsHelper.trackEvent("clear_playlist", "playlist_size", String.valueOf(playlistElements.size()));
        stopPlaylist();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        // Not cancelable, so the dialog only closes through yes or no.
        alertDialogBuilder.setTitle(R.string.erase_playlist_confirmation_title)
                .setMessage(R.string.erase_playlist_confirmation_message_phone)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The list is cleared in place because the adapter holds this same object;
                        // the menu rebuild then removes all actions, since the list is empty.
                        playlistElements.clear();
                        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().deleteAll();
                        playlistAdapter.notifyDataSetChanged();
                        setLayoutState();
                        requireActivity().invalidateOptionsMenu();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void stopPlaylist() {
        SoundsPlayer.stopPlaying();
    }

    private void playPlaylist() {
        AnalyticsHelper.trackEvent("play_playlist", "playlist_size", String.valueOf(playlistElements.size()));
        // Playback starts from index 0 of the current order.
        SoundsPlayer.playPlaylist(playlistElements, 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // An empty playlist gets no menu at all; otherwise only one of play or stop is kept,
        // depending on whether playback is running.
        if (!playlistElements.isEmpty()) {
            inflater.inflate(R.menu.menu_playlist, menu);
            if (SoundsPlayer.isPlaying()) {
                menu.removeItem(R.id.menu_playlist_play);
            } else {
                menu.removeItem(R.id.menu_playlist_stop);
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Playback is stopped before a drag begins, so the order cannot change while a sequence is
        // playing from it.
        SoundsPlayer.stopPlaying();
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Deletes the row, then renumbers the remaining entries by their list index and writes them
     * all in one transaction. Example: removing position 1 from orders 0,1,2 leaves two entries
     * renumbered 0,1.
     */
    @Override
    public void removeElement(int position) {
        stopPlaylist();
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().delete(playlistElements.get(position));
        playlistElements.remove(position);
        for (int i = 0; i < playlistElements.size(); i++) {
            playlistElements.get(i).setSortOrder(i);
        }
        DatabaseHelper.getHelper().getDaoSession().getPlaylistElementDao().updateInTx(playlistElements);
        playlistAdapter.notifyDataSetChanged();
        setLayoutState();
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void playElement(int position) {
        stopPlaylist();
        Sound sound = playlistElements.get(position).getSound();
        SoundsPlayer.playSound(sound);
        AnalyticsHelper.trackEvent("play_sound", "id", sound.getId(), "source", "playlist");
        // Each single play increments the sound's play count and saves it through the sound DAO.
        sound.setNumberOfPlays(sound.getNumberOfPlays() + 1);
        DatabaseHelper.getHelper().getDaoSession().getSoundDao().update(sound);
    }

}
