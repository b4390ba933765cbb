/*
 * Holds one sound's stored data (id, video URL, favorite flag, new flag, play count) plus four
 * resource ids and a popularity value that neither constructor takes. The four resource-id getters
 * resolve lazily: 0 means the id has not been resolved yet. On the first call, the getter asks
 * ResourceUtils for the id matching this sound's id and caches it in the field. A setter can fill
 * a resource id in advance, which skips the lookup. Instances are Serializable, so every field
 * travels with the object.
 */
package cat.playful.sounds.database.entities;

import cat.playful.sounds.utils.ResourceUtils;

import java.io.Serializable;

public class Sound implements Serializable {
    /**
     * Fixed serialization version; a stream written with a different value fails to deserialize.
     */
    private static final long serialVersionUID = 1L;

    // Fields that need to be calculated

    private int stringResourceId;
    private int soundResourceId;
    private int searchStringResourceId;
    private int imageResourceId;
    private int popularity;

    // Fields that need to be stored

    private String id;
    private String videoUrl;
    private boolean favorite;
    private boolean isNew;
    private long numberOfPlays;

    /**
     * This constructor leaves id null, so a resource-id getter called before setId passes null to
     * the ResourceUtils lookup.
     */
    public Sound(){
        // We define stringResourceId as zero so that if it is not set before we need to use it
        // we can calculate it from the sound id
        stringResourceId = 0;
        soundResourceId = 0;
        searchStringResourceId = 0;
        imageResourceId = 0;
    }

    /**
     * isNew and popularity are not taken here, so they start as false and 0.
     */
    public Sound(String id, String videoUrl, boolean favorite, long numberOfPlays){
        // We define stringResourceId as zero so that if it is not set before we need to use it
        // we can calculate it from the sound id
        stringResourceId = 0;
        soundResourceId = 0;
        searchStringResourceId = 0;
        imageResourceId = 0;

        this.id = id;
        this.videoUrl = videoUrl;
        this.favorite = favorite;
        this.numberOfPlays = numberOfPlays;
    }

    public int getStringResourceId() {
        // Zero doubles as the unresolved marker. If the lookup itself yields 0, nothing is cached
        // and the lookup runs again on the next call.
        if (stringResourceId == 0)
            stringResourceId = ResourceUtils.getStringResourceIdFromName(id);
        return stringResourceId;
    }

    public void setStringResourceId(int stringResourceId) {
        this.stringResourceId = stringResourceId;
    }

    public int getSoundResourceId() {
        if (soundResourceId == 0)
            soundResourceId = ResourceUtils.getSoundResourceIdFromName(id);
        return soundResourceId;
    }

    public void setSoundResourceId(int soundResourceId) {
        this.soundResourceId = soundResourceId;
    }

    public int getSearchStringResourceId() {
        if (searchStringResourceId == 0)
            searchStringResourceId = ResourceUtils.getSearchStringResourceIdFromName(id);
        return searchStringResourceId;
    }

    public void setSearchStringResourceId(int searchStringResourceId) {
        this.searchStringResourceId = searchStringResourceId;
    }

    public int getImageResourceId() {
        if (imageResourceId == 0)
            imageResourceId = ResourceUtils.getImageResourceIdFromName(id);
        return imageResourceId;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public String getId() {
        return id;
    }

    /**
     * Resource ids that were already resolved are kept, so they still refer to the previous id
     * after this change.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getNumberOfPlays() {
        return numberOfPlays;
    }

    public void setNumberOfPlays(long numberOfPlays) {
        this.numberOfPlays = numberOfPlays;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

}
