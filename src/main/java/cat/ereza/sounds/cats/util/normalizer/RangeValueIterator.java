/*
 * Declares an iterator over integer ranges, each reported as start, limit and value in a
 * caller-supplied Element.
 */
package cat.ereza.sounds.cats.util.normalizer;

public interface RangeValueIterator {

    public static class Element {
        /** range start */
        public int start;
        /** range limit */
        public int limit;
        /** range value */
        public int value;
    }

    public boolean next(Element element);

    public void reset();
}
