/*
 * Collects the app-wide constants: contact targets, a companion package name, feature switches,
 * preference keys with the separators that pack lists into single preference strings, activity
 * request codes, a colour seed, and analytics event and parameter names. Nothing here holds state
 * or logic; other classes read the fields directly. ImageAdapter and ListAdapter, for instance,
 * take the colour-button preference key, RANDOM_SEED and DAYS_UNTIL_SOUNDS_ARE_OLD from here.
 */
package cat.ereza.sounds.cats.globals;

public class SoundsGlobals {
	public static final String WEBSITE_URL =              "http://cat-sounds.example/";
	public static final String EMAIL_SUGGESTIONS =        "suggestions@cat-sounds.example";
	
	/**
	 * Package name of a separate companion app. It differs from this app's own package, which
	 * appears as LEGACY_PREFERENCES_KEY.
	 */
	public static final String PRO_PACKAGE_NAME = "cat.ereza.sounds.catskey";
	
	/**
	 * Compile-time constant like every flag here: its value is copied into each class that reads
	 * it, so all such classes must be rebuilt together after a change.
	 */
	public static final boolean FEATURE_PRO_KEY_FUNCTIONALITY_ENABLED =   false;

	public static final String FLURRY_API_KEY = 					"YOUR_FLURRY_API_KEY";
	public static final String BUGSENSE_API_KEY = 					"YOUR_BUGSENSE_API_KEY";

	public static final String[] SUPPORTED_LANGUAGES =            {"ca", "en", "es", "fr", "it", "ko", "nl", "pl", "ru", "fi"}; //List of supported languages

	/**
	 * Keys into SharedPreferences. ImageAdapter reads PREFERENCES_DONT_SHOW_COLOR_BUTTONS from the
	 * default shared preferences, with false when the key is absent. Changing a key's text leaves
	 * values already stored under the old text unread.
	 */
	public static final String PREFERENCES_LAST_PREFERENCE_VERSION =   "last_preference_version";
	public static final String PREFERENCES_HAS_RUN_ONCE =              "has_run_once";
	public static final String PREFERENCES_LAST_TAB =                  "last_tab";
	public static final String PREFERENCES_LANGUAGE =                  "language";
	public static final String PREFERENCES_SHOW_AS_LIST =              "show_as_list";
	public static final String PREFERENCES_DONT_SHOW_COLOR_BUTTONS =  "dont_show_color_buttons";
	public static final String PREFERENCES_SET_SOUND_TO_MAX =          "set_sound_to_max";
	public static final String PREFERENCES_FAVS =                      "favorites";
	public static final String PREFERENCES_CURRENT_PLAYLIST =          "current_playlist";
	public static final String PREFERENCES_STORED_PLAYLISTS =          "stored_playlists";
	/**
	 * Single-character separators for packing lists into preference strings. PLAYS_SEPARATOR holds
	 * a backslash before the pipe, which is the form a regular-expression API such as String.split
	 * needs to match a literal pipe; a bare pipe would mean alternation there.
	 */
	public static final String PREFERENCES_SEPARATOR =                 ";";
	public static final String PLAYLISTS_SEPARATOR =                   "=";
	public static final String PLAYS_SEPARATOR =                       "\\|";
	public static final String PLAYLISTS_NAME_SEPARATOR =              ":";
	
	
	/**
	 * Request codes for activity results. The two values only need to differ from each other so
	 * that a result handler can tell the requests apart.
	 */
	public static final int OPEN_OPTIONS_REQ_CODE = 42; 
    public static final int CONTACTS_PICK_REQ_CODE = 1;

	/**
	 * Seed for ImageAdapter.getNextRandomColor, which multiplies it by 23 for favorites (1311) and
	 * by 7 for search (399). Changing it recolours every grid button.
	 */
	public static final int RANDOM_SEED = 57;

	/**
	 * LEGACY_PREFERENCES_KEY is also appended to MOST_POPULAR_SOUNDS_URL, so editing it changes
	 * that address too.
	 */
	public static final String LEGACY_PREFERENCES_KEY =         "cat.ereza.sounds.cats";
	public static final String LEGACY_PREFERENCES_IN_FAVS =      "inFavorites";
	public static final String LEGACY_PREFERENCES_HAS_RUN_ONCE = "hasRunOnce";

	public static final String DEFAULT_PLAYLIST =       "";
	public static final String DEFAULT_SAVED_PLAYLISTS =  "";
	
	/**
	 * Concatenation of two constants, so it is itself a compile-time constant whose text ends with
	 * the LEGACY_PREFERENCES_KEY value.
	 */
	public static final String MOST_POPULAR_SOUNDS_URL = "http://android.cat-sounds.example/popular_sounds/" + LEGACY_PREFERENCES_KEY;

	/**
	 * Feature switches; the same rebuild rule as the flag above applies to each of them.
	 */
	public static final boolean FEATURE_PLAYLIST_ENABLED =             false;
	public static final boolean FEATURE_SEARCH_ENABLED =               false;
	public static final boolean FEATURE_POPULAR_ENABLED =              true;
	public static final boolean FEATURE_WIDGETS_ENABLED =              true;
	public static final boolean FEATURE_SHARE_SOUNDS_ENABLED =         true;
	public static final boolean FEATURE_SHARE_LINKS_ENABLED =          false;
	public static final boolean FEATURE_PRO_KEY_ACCESS_ENABLED =       false;
	public static final boolean FEATURE_PRANK_MODE_ENABLED =           true;
	public static final boolean FEATURE_VOLUME_ENABLED =               true;
	public static final boolean FEATURE_FACEBOOK_LINK_ENABLED =        false;
	
	public static final boolean FEATURE_SET_RINGTONE_ENABLED =         true;
	public static final boolean IS_BLACKBERRY_BUILD =                  false;
	
	/**
	 * Age limit in whole days for the new badge. Both adapters floor elapsed milliseconds to days
	 * and show the badge while the result is below this. A sound dated 6.9 days back gives 6 and
	 * shows it; one dated 7.2 days back gives 7 and does not.
	 */
	public static final long DAYS_UNTIL_SOUNDS_ARE_OLD = 7;
	
	
	//Flurry events
	public static final String FLURRY_EVENT_OPEN_HELP =        "Open help";
	/**
	 * Event names for the analytics library. The string value, not the constant name, is what
	 * callers pass on, so renaming a constant changes nothing sent while editing its text changes
	 * the recorded name.
	 */
	public static final String FLURRY_EVENT_OPEN_OPTIONS =     "Open options";
	public static final String FLURRY_EVENT_OPEN_WHATSAPP =    "Open WhatsApp sharer";
	public static final String FLURRY_EVENT_OPEN_PRO =         "Open link to key in Google Play";
	public static final String FLURRY_EVENT_ABOUT =            "About";
	public static final String FLURRY_EVENT_EXIT_OPTIONS =     "Close options";
	public static final String FLURRY_EVENT_CHANGE_TO_FAVORITES =   "Open favorites tab";
	public static final String FLURRY_EVENT_CHANGE_TO_MAIN =        "Open all sounds tab";
	public static final String FLURRY_EVENT_CHANGE_TO_PLAYLIST =    "Open playlist tab";
	public static final String FLURRY_EVENT_CHANGE_TO_POPULAR =     "Open most popular tab";
	public static final String FLURRY_EVENT_ERROR_SETTING_RINGTONE =  "Error setting ringtone";
	public static final String FLURRY_EVENT_SET_RINGTONE =  "Set as ringtone - Phone";
	public static final String FLURRY_EVENT_SET_NOTIFICATION =  "Set as ringtone - Notification";
	public static final String FLURRY_EVENT_SET_CONTACT =  "Set as ringtone - Contact";
	public static final String FLURRY_EVENT_SET_ALARM =  "Set as ringtone - Alarm";
	public static final String FLURRY_EVENT_ENTER_PRANK_MODE = "Enter Prank Mode";

	/**
	 * Playback-mode events, kept apart from the plain play and stop events further down.
	 */
	public static final String FLURRY_EVENT_PLAY_CONTINUOUSLY =     "Play sound continuously";
	public static final String FLURRY_EVENT_MUTE_AUDIO =        "Mute audio";
	public static final String FLURRY_EVENT_UNMUTE_AUDIO =        "Unmute audio";
	public static final String FLURRY_EVENT_PLAY_RANDOM_SOUND = "Play random sounds";

	/**
	 * Sharing events, one per sharing path.
	 */
	public static final String FLURRY_EVENT_SHARE =            "Share sound";
	public static final String FLURRY_EVENT_SHARE_PLAYLIST =   "Share playlist";
	public static final String FLURRY_EVENT_SHARE_LINK =       "Share as link";
	public static final String FLURRY_EVENT_SHARE_WHATSAPP =   "Share using WhatsApp sharer";

	/**
	 * Favourites events come in an add and remove pair.
	 */
	public static final String FLURRY_EVENT_ADD_FAVORITE =     "Add to favorites";
	public static final String FLURRY_EVENT_REMOVE_FAVORITE =  "Remove from favorites";

	public static final String FLURRY_EVENT_PLAY =             "Play sound";
	public static final String FLURRY_EVENT_STOP_SOUND =       "Stop playing";
	public static final String FLURRY_EVENT_SEARCH_SOUND =    "Search sound";

	/**
	 * Playlist lifecycle events: play, load, clear, save and delete.
	 */
	public static final String FLURRY_EVENT_PLAY_PLAYLIST =    "Play playlist";
	public static final String FLURRY_EVENT_LOAD_PLAYLIST =    "Load playlist";
	public static final String FLURRY_EVENT_CLEAR_PLAYLIST =   "Clear playlist";
	public static final String FLURRY_EVENT_SAVE_PLAYLIST =    "Save playlist";
	public static final String FLURRY_EVENT_DELETE_PLAYLIST =  "Delete playlist";

	public static final String FLURRY_EVENT_SEND_SUGGESTIONS = "Send suggestion";

	/**
	 * Widget events, separate from the widget value among the TYPE_ parameter values below.
	 */
	public static final String FLURRY_EVENT_ADD_WIDGET =       "Add widget";
	public static final String FLURRY_EVENT_CONFIGURE_WIDGET =  "Configure widget";

	//Flurry parameters
	public static final String FLURRY_PARAM_SOUND =  "Sound";
	/**
	 * Parameter keys and values attached to the events above. As with the event names, the string
	 * text is what gets recorded.
	 */
	public static final String FLURRY_PARAM_TYPE =   "Type";
	public static final String FLURRY_PARAM_REPEAT_SOUND =  "Repeat sound";
	/**
	 * Value, not a key: it stands in for a sound name when the random entry is chosen.
	 */
	public static final String FLURRY_PARAM_SOUND_RANDOM =  "RANDOM SOUND";
	public static final String FLURRY_PARAM_DONT_SHOW_COLOR_BUTTONS =   "Don't show color buttons";
	public static final String FLURRY_PARAM_SET_SOUND_TO_MAX = "Max volume on start";
	public static final String FLURRY_PARAM_SHOW_AS_LIST =     "Show as list";
	public static final String FLURRY_PARAM_LANGUAGE =         "Language";
	public static final String FLURRY_PARAM_PLAYLIST_LENGTH =  "Playlist length";
	/**
	 * Values under the TYPE_ prefix, one per list kind: normal, favorite, playlist, popular and
	 * widget.
	 */
	public static final String FLURRY_PARAM_TYPE_NORMAL =      "Normal";
	public static final String FLURRY_PARAM_TYPE_FAVORITE =    "Favorite";
	public static final String FLURRY_PARAM_TYPE_PLAYLIST =    "Playlist";
	public static final String FLURRY_PARAM_TYPE_POPULAR =		"Popular";
	public static final String FLURRY_PARAM_TYPE_WIDGET =      "Widget";
	/**
	 * Search parameters: the query text and how many sounds matched it.
	 */
	public static final String FLURRY_PARAM_SEARCH_STRING =   "Search string";
	public static final String FLURRY_PARAM_NUMBER_OF_RESULTS = "Number of results";

}
