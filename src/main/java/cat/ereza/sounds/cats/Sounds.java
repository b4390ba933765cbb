/*
 * Process-wide state for a sound board: one MediaPlayer, a locale-sorted sound catalog, favorites,
 * the current playlist, search results, popular sounds and the last tab shown. onCreate migrates
 * old preferences, sets the locale and only then loads favorites, because parsing favorites builds
 * the catalog, which is sorted by the active locale. Favorites and playlists are stored in the
 * default SharedPreferences as sound names joined by ";". Named playlists are stored as
 * "name:sounds" entries joined by "=". After each write, favorites and the current playlist are
 * re-read from storage, so the in-memory lists match what was saved.
 */
package cat.ereza.sounds.cats;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cat.ereza.sounds.cats.globals.SoundsEnum;
import cat.ereza.sounds.cats.globals.SoundsGlobals;
import cat.ereza.sounds.cats.helpers.Sound;
import cat.ereza.sounds.cats.util.SoundStringComparator;
import cat.ereza.sounds.cats.util.Timer;

import com.bugsense.trace.BugSenseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Sounds extends Application {
	
	/**
	 * Set in onCreate; getInstance returns null until then.
	 */
	static Sounds instance;
	/**
	 * One player is shared by every play method; playSong stops the previous one before creating a
	 * new one.
	 */
	MediaPlayer mediaPlayer;
	/**
	 * Lazily built sorted copy of the catalog; refreshLocale clears it after startup so the next
	 * read re-sorts it.
	 */
	List<Sound> soundsEnum;
	List<Sound> favorites;
	List<Sound> currentPlaylist;
	List<Sound> foundSounds;
	List<Sound> popularSounds;
	String lastTab;
	private Locale locale = null;
	/**
	 * Stays true during the refreshLocale call in onCreate, so that first call skips the cache
	 * reset.
	 */
	private boolean firstRun = true;
	/**
	 * Flag set by playSong and by the looping listener, and cleared by stopPlaying; isSongPlaying
	 * reports this flag, while isSoundBeingPlayed asks the player itself.
	 */
	boolean isPlaying = false;
	boolean inSearch = false;
	
	@Override
	public void onCreate () {
		super.onCreate();
		Timer timer = new Timer();
        instance = this;
        
        // BugSense initialization
        BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
        
        // Must run before the reads below, so that legacy favorites and tab values are already
        // copied into the default preferences.
        migrateFromLegacy();
        
        // By default, the locale will be Sounds' locale
		refreshLocale();
        firstRun = false;
		
        // Retrieve favorites
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Unknown names are dropped and the result follows catalog order, not stored order.
        favorites = getSoundsFromStoredString(settings.getString("favorites", ""));
        
        // Retrieve last tab
        lastTab = settings.getString("last_tab", "all_sounds");
        
        timer.print("APP onCreate");
	}
	

	/**
	 * Each step is gated by the stored version, so it runs once. From version 0 both steps run;
	 * from version 3 only the playlist reset runs. The legacy boolean inFavorites is mapped to the
	 * tab names "favorites" or "all_sounds".
	 */
	private void migrateFromLegacy()
	{
		// For migrating preferences
		SharedPreferences newSettings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor;
		int version = newSettings.getInt("last_preference_version", 0);
		if(version<3)
		{
			SharedPreferences legacySettings = getSharedPreferences("cat.ereza.sounds.cats", MODE_PRIVATE);
			editor = newSettings.edit();
			editor.putInt("last_preference_version", 3);
			editor.commit();
			if(legacySettings.getBoolean("hasRunOnce", false))
			{
				editor = newSettings.edit();
				editor.putString("favorites", legacySettings.getString("favorites", ""));
				editor.putBoolean("has_run_once", legacySettings.getBoolean("hasRunOnce", false));
				editor.putString("last_tab", legacySettings.getBoolean("inFavorites", false) ? "favorites" : "all_sounds");
				editor.commit();
			}
		}
		if(version<4) //Playlists
		{
			editor = newSettings.edit();
			editor.putInt("last_preference_version", 4);
			editor.putString("current_playlist", "");
			editor.putString("stored_playlists", "");
			editor.commit();
		}
	}


	/**
	 * An empty "language" preference falls back to the device language if it is in
	 * SUPPORTED_LANGUAGES, otherwise to "en". For example, an unsupported device language with no
	 * preference set gives "en".
	 */
	public void refreshLocale()
	{
		Configuration config = getBaseContext().getResources().getConfiguration();
		String lang = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "");
		if (lang.equals(""))
		{
			if(Arrays.asList(SoundsGlobals.SUPPORTED_LANGUAGES).contains(Locale.getDefault().getLanguage()))
				lang = Locale.getDefault().getLanguage();
			else
				lang = "en";
		}
		locale = new Locale(lang);
		Locale.setDefault(locale);
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		// After startup, a locale change drops the sorted catalog and resets the comparator cache,
		// so sound names are sorted again in the new language.
		if(!firstRun) {
			soundsEnum = null;
			SoundStringComparator.resetCompared();
		}
	}
	
	/**
	 * Walks the catalog and keeps each sound whose name is in the list, so order follows the
	 * catalog and repeats collapse: "b;a;b" gives [a, b] when the catalog is sorted a, b.
	 */
	private List<Sound> getSoundsFromStoredString(String string) {
		List<Sound> sounds = new ArrayList<Sound>();
        if(string!=null&&!string.equals(""))
        {
        	List<String> favSounds = Arrays.asList(string.split(";"));
            for(int i = 0; i<getSoundsEnum().size();i++)
            {
            	if(favSounds.contains(getSoundsEnum().get(i).getName()))
            		sounds.add(getSoundsEnum().get(i));
            }
        }
        return sounds;
	}

	/**
	 * Walks the stored names in order, so order and repeats are kept: "b;a;b" gives [b, a, b].
	 * Names not found in the catalog are skipped.
	 */
	private List<Sound> getPlaylistFromStoredString(String string) {
		List<Sound> sounds = new ArrayList<Sound>();
        if(string!=null&&!string.equals(""))
        {
        	List<String> favSounds = Arrays.asList(string.split(";"));
            for(int i = 0; i<favSounds.size();i++)
            {
            	for(int j = 0; j<getSoundsEnum().size();j++)
            		if(favSounds.get(i).equals(getSoundsEnum().get(j).getName()))
            			sounds.add(getSoundsEnum().get(j));
            }
        }
        return sounds;
	}


	@Override
	public void onConfigurationChanged(Configuration config)
	{
	    super.onConfigurationChanged(config);
	    refreshLocale();
	}
	
	@Override
	public void onTerminate () {
		stopPlaying();
		super.onTerminate();
	}
	
	/**
	 * MediaPlayer.create returns null when it cannot prepare the sound, so start() then throws the
	 * NullPointerException handled below. A missing resource id raises NotFoundException instead.
	 */
	public synchronized void playSong(int id) {
		try{
			if(isPlaying)
				stopPlaying();

			mediaPlayer = MediaPlayer.create(getBaseContext(), id);
			mediaPlayer.start();
			isPlaying = true;
		}
		catch (NullPointerException e)
		{
			Toast.makeText(getBaseContext(), R.string.unable_to_play, Toast.LENGTH_SHORT).show();
			BugSenseHandler.log("Null things", new RuntimeException("CONTROLLED: mediaPlayer was null on play!"));
			
		}
		catch (Resources.NotFoundException e)
		{
			Toast.makeText(getBaseContext(), R.string.install_corrupted, Toast.LENGTH_SHORT).show();
			BugSenseHandler.log("Null things", new RuntimeException("CONTROLLED: resource not found on play: install corrupted"));
		}
	}
	
	/**
	 * The released player stays in the field. isPlaying is cleared only if stop and release do not
	 * throw.
	 */
	public void stopPlaying()
	{
		try{
			if(mediaPlayer!=null)
			{
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			isPlaying = false;
		}
		catch(IllegalStateException e)
		{ } // We don't care
	}
	
	public boolean isSongPlaying() {
		return isPlaying;
	}
	
	/**
	 * Returns false when there is no player, or when the player is in a state where isPlaying
	 * throws, such as after release.
	 */
	public boolean isSoundBeingPlayed() {
		boolean result = false;
		if(mediaPlayer!=null)
		{
			try{
				result = mediaPlayer.isPlaying();
			}
			catch (IllegalStateException e)
			{
				// We don't care
			}
		}

        return result;
	}
	
	public static Sounds getInstance() {
        return instance;
    }
	
	public List<Sound> getFavorites() {
		return favorites;
	}

	/**
	 * Loaded from storage on first use and kept afterwards.
	 */
	public List<Sound> getCurrentPlaylist() {
		if(currentPlaylist==null)
			currentPlaylist = getPlaylistFromStoredString(PreferenceManager.getDefaultSharedPreferences(this).getString("current_playlist", ""));
		return currentPlaylist;
	}

	/**
	 * currentPlaylist must already be loaded, through getCurrentPlaylist or changeToPlaylist,
	 * because it is serialized directly.
	 */
	public synchronized void saveCurrentPlaylist() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("current_playlist", getStringFromSounds(currentPlaylist));
		editor.commit();
		currentPlaylist = getPlaylistFromStoredString(PreferenceManager.getDefaultSharedPreferences(this).getString("current_playlist", ""));
	}

	/**
	 * The reload after the commit puts favorites back into catalog order and removes duplicates,
	 * so adding the same sound twice keeps one entry.
	 */
	public synchronized void addToFavorites(Sound sound) {
		favorites.add(sound);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("favorites", getStringFromSounds(favorites));
		editor.commit();
		favorites = getSoundsFromStoredString(PreferenceManager.getDefaultSharedPreferences(this).getString("favorites", ""));
	}
	
	public synchronized void removeFromFavorites(Sound sound) {
		favorites.remove(sound);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("favorites", getStringFromSounds(favorites));
		editor.commit();
		favorites = getSoundsFromStoredString(PreferenceManager.getDefaultSharedPreferences(this).getString("favorites", ""));
	}
	
	/**
	 * Joins names with ";" and no trailing separator: [a, b] gives "a;b", and an empty list gives
	 * "".
	 */
	private String getStringFromSounds(List<Sound> sounds) {
		String stringSounds = "";
		for (int i = 0; i<sounds.size(); i++)
		{
			if(stringSounds.equals(""))
				stringSounds = sounds.get(i).getName();
			else
				stringSounds += ";" + sounds.get(i).getName();
		}
		return stringSounds;
	}
	
	public String getLastTab() {
		return lastTab;
	}
	
	public void setLastTab(String tab)
	{
		this.lastTab = tab;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_tab", tab);
		editor.commit();
	}

	public boolean proKeyExists() {
		return false;
	}

	public List<Sound> getFoundSounds() {
		return foundSounds;
	}

	public void setFoundSounds(List<Sound> foundSounds) {
		this.foundSounds = foundSounds;
	}

	public boolean hasRunOnce() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("has_run_once", false);
	}

	public void setHasRunOnce() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("has_run_once", true);
		editor.commit();
	}

	/**
	 * Matches on getNameString rather than the name. If no sound matches, returns the last sound
	 * in the sorted catalog.
	 */
	public Sound findSoundById(int id) {
		for(int i = 0 ; i < getSoundsEnum().size(); i++)
		{
			if(getSoundsEnum().get(i).getNameString()==id)
				return getSoundsEnum().get(i);
		}
		// Fall back to the last sound if we don't find it
		return getSoundsEnum().get(getSoundsEnum().size()-1);
	}

	/**
	 * Copies SoundsEnum.sounds before sorting, so the shared source list keeps its order.
	 */
	public List<Sound> getSoundsEnum() {
		if(soundsEnum==null)
		{
			soundsEnum = new ArrayList<Sound>(SoundsEnum.sounds);

			// Ordering in the current locale
			Timer t = new Timer();
			Collections.sort(soundsEnum, new SoundStringComparator());
			t.print("APP getSoundsEnum SORT");
		}
		return soundsEnum;
	}

	public Locale getLocale() {
		return locale;
	}
	
	/**
	 * The listener restarts the same player each time it completes, so the sound loops until
	 * stopPlaying.
	 */
	public synchronized void playEternally(int id) {
		playSong(id);
		if(mediaPlayer!=null)
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.start();
					isPlaying = true;
				}
			});
		else
		{
			Toast.makeText(getBaseContext(), R.string.unable_to_play, Toast.LENGTH_SHORT).show();
			BugSenseHandler.log("Null things", new RuntimeException("CONTROLLED: mediaPlayer was null on playEternally!"));
		}
	}

	public synchronized void playWithOnCompletion(int id, MediaPlayer.OnCompletionListener onCompletionListener) {
		playSong(id);
		if(mediaPlayer!=null)
			mediaPlayer.setOnCompletionListener(onCompletionListener);
	}

	/**
	 * Returns an empty list until setPopularSounds has run.
	 */
	public List<Sound> getPopularSounds() {
		return popularSounds!=null?popularSounds:new ArrayList<Sound>();
	}

	/**
	 * Expects "name|count" entries joined by ";", for example "meow|12;purr|5". The count is
	 * parsed with Integer.valueOf, which throws on an entry with no "|" or a non-numeric count.
	 */
	public void setPopularSounds(String string) {
		popularSounds = new ArrayList<Sound>();
        if(string!=null&&!string.equals(""))
        {
        	List<String> popSounds = Arrays.asList(string.split(";"));
            for(int i = 0; i<popSounds.size();i++)
            {
            	List<String> s = Arrays.asList(popSounds.get(i).split("\\|"));
            	for(int j = 0; j<getSoundsEnum().size();j++)
            		if(s.get(0).equals(getSoundsEnum().get(j).getName()))
            		{
                    	Sound newSound = getSoundsEnum().get(j);
            			// Set number of plays for display
            			newSound.setNumPlays(Integer.valueOf(s.get(1)));
            			popularSounds.add(newSound);
            		}
            }
        }
	}

	/**
	 * Returns the playlist names in stored order, taken as the part of each "=" entry before ":".
	 */
	public List<String> getPlaylists() {
		String strings = PreferenceManager.getDefaultSharedPreferences(this).getString("stored_playlists", "");
		// This guard is needed because splitting "" gives one empty entry, which has no ":".
		if(!strings.equals(""))
		{
			String[] playlists = strings.split("=");
			for (int i = 0; i<playlists.length; i++)
				playlists[i] = playlists[i].substring(0, playlists[i].indexOf(":"));
			return Arrays.asList(playlists);
		}
		else
			return new ArrayList<String>();
	}

	/**
	 * Rebuilds two parallel lists of names and sound strings. With stored "A:x=B:y": saving "B"
	 * gives "A:x=B:<current>", saving "C" appends "C:<current>", and removing "A" gives "B:y".
	 */
	public void savePlaylist(String name, boolean remove) {
		String strings = PreferenceManager.getDefaultSharedPreferences(this).getString("stored_playlists", "");
		String[] oldPlaylists = strings.split("=");
		List<String> playlists = new ArrayList<String>();
		List<String> playlistsSounds = new ArrayList<String>();
		boolean matched = false;
		if(!strings.equals(""))
		{
			for (int i = 0; i<oldPlaylists.length; i++)
			{
				String oldName = oldPlaylists[i].substring(0, oldPlaylists[i].indexOf(":"));
				if((oldName.equals(name) && !remove) || !oldName.equals(name))
				{
					// Keep this
					playlists.add(oldName);
				}
				if(oldName.equals(name) && !remove)
				{
					// Update this
					matched = true;
					playlistsSounds.add(getStringFromSounds(getCurrentPlaylist()));
				}
				else
				{
					// Keep this
					if(!oldName.equals(name))
					{
						playlistsSounds.add(oldPlaylists[i].substring(oldPlaylists[i].indexOf(":")+1));
					}
				}
			}
		}
		if (!matched)
		{
			if(!remove)
			{
				// Add this
				playlists.add(name);
				playlistsSounds.add(getStringFromSounds(getCurrentPlaylist()));
			}
		}
		// Now we can assemble the final string
		String finalString = "";
		for (int i=0; i<playlists.size(); i++)
		{
			if(i>0)
				finalString +="=";
			finalString +=playlists.get(i) + ":" + playlistsSounds.get(i);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("stored_playlists", finalString);
		editor.commit();
	}

	/**
	 * pos indexes the stored order, the same order getPlaylists returns; the chosen playlist is
	 * then saved as the current one.
	 */
	public void changeToPlaylist(int pos) {
		currentPlaylist = getPlaylistFromStoredString(getPlaylistSoundsString(pos));
		saveCurrentPlaylist();
	}

	private String getPlaylistSoundsString(int pos) {
		String strings = PreferenceManager.getDefaultSharedPreferences(this).getString("stored_playlists", "");
		String[] playlists = strings.split("=");
		return playlists[pos].substring(playlists[pos].indexOf(":")+1);
	}
}
