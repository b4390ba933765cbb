/*
 * Declares read access to characters by length, index and bulk copy.
 */
package cat.ereza.sounds.cats.util.normalizer;

public interface Replaceable {

    int length();

    char charAt(int offset);

    void getChars(int srcStart, int srcLimit, char dst[], int dstStart);
}
