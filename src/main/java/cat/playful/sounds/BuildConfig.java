package cat.playful.sounds;

public final class BuildConfig {
    public final static boolean DEBUG = true;
    /** Sound links are this address followed by the sound id (the last path segment). */
    public final static String WEBSITE_URL = "http://cat-sounds.example/";
    /** The popularity server (stubs/popularity): a setting that points at this machine. */
    public final static String POPULAR_SOUNDS_URL = "http://localhost:8089/popular_sounds/cat.ereza.sounds.cats";
}
