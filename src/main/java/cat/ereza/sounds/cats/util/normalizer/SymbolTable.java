/*
 * Declares lookups from names to characters and from code points to matchers, plus parsing of '$'
 * references.
 */
package cat.ereza.sounds.cats.util.normalizer;

import java.text.ParsePosition;

public interface SymbolTable {

    public static final char SYMBOL_REF = 0x24; // '$'

    char[] lookup(String s);

    UnicodeMatcher lookupMatcher(int ch);

    String parseReference(String text, ParsePosition pos, int limit);
}
