package cat.ereza.sounds.cats;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
