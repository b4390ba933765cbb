/*
 * Turns the sound browser into a picker that answers an outside request. Tapping a sound logs a
 * Flurry event naming it, copies that sound's raw resource to a fixed file on external storage,
 * puts the file's URI in the activity result and closes the activity. Both layouts get the same
 * click handler and, unlike the superclass, no context menu. On any read or write failure the user
 * sees an error toast, and the activity closes without a result being set.
 */
package cat.ereza.sounds.cats.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import cat.ereza.sounds.cats.R;
import cat.ereza.sounds.cats.Sounds;
import cat.ereza.sounds.cats.helpers.ImageAdapter;
import cat.ereza.sounds.cats.helpers.ListAdapter;
import cat.ereza.sounds.cats.helpers.Sound;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment that lets WhatsApp pick a sound to share.
 */
public class WhatsAppSelectFragment extends SoundsFragment {

    /**
     * Replaces the superclass click listener with the sharing handler and skips
     * registerForContextMenu, so long presses open no menu here.
     */
    @Override
    protected void initializeGridButtons(View view) {
        GridView gridview = (GridView) view;
        gridview.setAdapter(new ImageAdapter(this.getSoundsActivity(), this));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  // Share using WhatsApp

                //FlurryAgent
                Map<String, String> parameters = new HashMap<String, String>();
                // The clicked position indexes the sounds list directly, so the adapter's row
                // order must match that list's order.
                parameters.put("Sound", Sounds.getInstance().getSoundsEnum().get(position).getName());
                FlurryAgent.logEvent("Share using WhatsApp sharer", parameters);

                // storeSound finishes the activity itself on success, so only failure is handled
                // here; the activity then closes with its default canceled result.
                if (!storeSound(Sounds.getInstance().getSoundsEnum().get(position).getSoundResource())) {
                    Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_SHORT).show();
                    getActivity().finish(); // If error, finish here
                }
            } // onItemClick
        });
    }

    @Override
    protected void initializeListButtons(View view) {
        ListView listView = (ListView) view;
        listView.setAdapter(new ListAdapter(this.getSoundsActivity(), this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {  // Share using WhatsApp

                //FlurryAgent
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("Sound", Sounds.getInstance().getSoundsEnum().get(position).getName());
                FlurryAgent.logEvent("Share using WhatsApp sharer", parameters);

                if (!storeSound(Sounds.getInstance().getSoundsEnum().get(position).getSoundResource())) {
                    Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_SHORT).show();
                    getActivity().finish(); // If error, finish here
                }
            } // onItemClick
        });
    }

    /**
     * Returns false on any I/O failure before a result is set. It returns true only after setting
     * the result and finishing the host activity.
     */
    private boolean storeSound(int res)  {

        // Every call writes the same file name in the same folder, so each share overwrites the
        // file left by the previous one.
        String path=Environment.getExternalStorageDirectory().getPath()+"/Android/data/cat.ereza.sounds.cats/";
        String tempname="whatsapp.mp3";

        final InputStream soundResource = this.getResources().openRawResource(res);

        byte[] buffer;
        try {
            // The resource is loaded into one array sized by available(), so the whole sound is
            // held in memory before writing.
            buffer = new byte[soundResource.available()];
            soundResource.read(buffer);
            soundResource.close();
        } catch (IOException e) {
            return false;
        }

        File dir = new File(path);
        boolean exists = dir.exists();
        // The result of mkdirs is not checked. If the folder cannot be made, opening the stream
        // below throws FileNotFoundException and the method returns false.
        if (!exists)
            new File(path).mkdirs();

        FileOutputStream save;
        try {
            save = new FileOutputStream(path+tempname);
            // The inner finally closes the stream even when write or flush throws. That exception,
            // or one thrown by close, reaches the outer catches.
            try {
                save.write(buffer);
                save.flush();
            } finally {
                save.close();
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }

        // Returns the file to whatsapp
        Intent resultValue = new Intent();
        // Set together, since setData alone would clear the type.
        resultValue.setDataAndType(Uri.parse("file://"+path+tempname), "audio/mp3");
        // The result must be set before finish, so that the caller receives the file URI with its
        // audio type.
        getActivity().setResult(Activity.RESULT_OK,resultValue);
        getActivity().finish(); // All correct, finish here
        return true;
    }

}
