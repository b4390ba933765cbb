/*
 * Holds one sound: its key name, its string and audio resource ids, its search text resource, its
 * date, a play count and an optional video reference. It is Serializable so that instances can be
 * stored. Equality and hashing use the name alone.
 */
package cat.ereza.sounds.cats.helpers;

import java.io.Serializable;
import java.util.Date;

public class Sound implements Serializable
{
    /**
     * Fixed, so instances serialized earlier still deserialize as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -5064080964553241766L;
    private String name;
    /**
     * A string resource id. It is passed to getString and setText elsewhere, and also serves as
     * the row id in list holders.
     */
    private int nameString;
    private int soundResource;
    private int searchText;
    /**
     * Starts at zero in every constructor; only setNumPlays changes it.
     */
    private int numPlays = 0;
    private Date date;
    private String videoResource;
    
    /**
     * Builds a sound known only by its name, with -1 as the unset marker for each resource id and
     * no video.
     */
    public Sound( String temporalName)
    {
        this.name = temporalName;
        this.nameString = -1;
        this.soundResource = -1;
        this.searchText = -1;
        this.date = new Date( 1970, 0, 1);
        this.videoResource = null;
    }
    
    public Sound( String name, int nameString, int soundResource, int searchText, Date date)
    {
        this.name = name;
        this.nameString = nameString;
        this.soundResource = soundResource;
        this.searchText = searchText;
        this.date = date;
        this.videoResource = null;
    }
    
    /**
     * Delegates to the five-argument constructor, which sets the video to null, and then
     * overwrites it.
     */
    public Sound( String name, int nameString, int soundResource, int searchText, Date date, String videoResource)
    {
        this( name, nameString, soundResource, searchText, date);
        this.videoResource = videoResource;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName( String name)
    {
        this.name = name;
    }
    
    public int getNameString()
    {
        return nameString;
    }
    
    public void setNameString( int nameString)
    {
        this.nameString = nameString;
    }
    
    public int getSoundResource()
    {
        return soundResource;
    }
    
    public void setSoundResource( int soundResource)
    {
        this.soundResource = soundResource;
    }
    
    public Date getDate()
    {
        return date;
    }
    
    public void setDate( Date date)
    {
        this.date = date;
    }
    
    @Override
    public boolean equals( Object o)
    {
        // Only the name is compared, so two sounds with different resources but the same name are
        // equal; instanceof is already false for null.
        if( o instanceof Sound && o != null)
        {
            Sound s = (Sound) o;
            return ( s.name.equals( name));
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Follows equals, so hash-based sets and maps find a sound by its name.
        return name.hashCode();
    }
    
    public void setSearchText( int searchText)
    {
        this.searchText = searchText;
    }
    
    public int getSearchText()
    {
        return searchText;
    }
    
    public int getNumPlays()
    {
        return numPlays;
    }
    
    public void setNumPlays( int numPlays)
    {
        this.numPlays = numPlays;
    }
    
    public String getVideoResource()
    {
        return videoResource;
    }
    
    public void setVideoResource( String videoResource)
    {
        this.videoResource = videoResource;
    }
    
}
