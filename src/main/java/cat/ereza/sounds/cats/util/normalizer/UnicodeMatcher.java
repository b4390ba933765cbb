/*
 * Declares only a sentinel character constant, U+FFFF, named ETHER.
 */
package cat.ereza.sounds.cats.util.normalizer;

public interface UnicodeMatcher {

    public static final char ETHER = '\uFFFF';
}
