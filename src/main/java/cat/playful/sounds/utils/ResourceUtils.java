/*
 * Maps a sound's reference name to Android resource ids by adding a prefix and looking up the
 * result, either reflectively in the generated R classes or by name through Resources for images.
 */
package cat.playful.sounds.utils;

import android.content.Context;

import cat.playful.sounds.R;
import cat.playful.sounds.SoundsApplication;

import java.lang.reflect.Field;

public class ResourceUtils {

    /**
     * Example: ref "meow" reads the static int R.string.sound_meow; getInt(null) works because R
     * fields are static. Any lookup failure becomes a RuntimeException.
     */
    public static int getStringResourceIdFromName(String ref) {
        try {
            Field field = R.string.class.getField("sound_" + ref);
            return field.getInt(null);
        } catch(Exception e) {
            // This should not happen.
            throw new RuntimeException("Could not find the string resource for " + ref + ", install is corrupted!");
        }
    }

    /**
     * Same reflective lookup as above, with the "search_" prefix in R.string.
     */
    public static int getSearchStringResourceIdFromName(String ref) {
        try {
            Field field = R.string.class.getField("search_" + ref);
            return field.getInt(null);
        } catch(Exception e) {
            // This should not happen.
            throw new RuntimeException("Could not find the search string resource for " + ref + ", install is corrupted!");
        }
    }

    /**
     * Looks in R.raw instead of R.string; a missing field throws just like the string lookups.
     */
    public static int getSoundResourceIdFromName(String ref) {
        try {
            Field field = R.raw.class.getField("sound_" + ref);
            return field.getInt(null);
        } catch(Exception e) {
            // This should not happen.
            throw new RuntimeException("Could not find the sound resource for " + ref + ", install is corrupted!");
        }
    }

    public static int getImageResourceIdFromName(String ref) {
        Context context = SoundsApplication.getInstance();
        // getIdentifier returns 0 when no drawable named image_ plus ref exists; that case falls
        // back to the placeholder instead of throwing like the other lookups.
        int resourceId = context.getResources().getIdentifier("image_" + ref, "drawable", context.getPackageName());
        return resourceId != 0 ? resourceId : R.drawable.placeholder_image;
    }

}
