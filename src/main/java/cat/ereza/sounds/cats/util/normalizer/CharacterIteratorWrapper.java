/*
 * Adapts a java.text.CharacterIterator to the int-returning iteration methods of its superclass,
 * reporting CharacterIterator.DONE as -1. next returns the character at the current position and
 * then advances, while previous steps back first and returns the character it lands on. getText
 * copies the whole range without disturbing the position, and clone gives the copy its own
 * iterator so the two can move independently.
 */
package cat.ereza.sounds.cats.util.normalizer;

import java.text.CharacterIterator;

public class CharacterIteratorWrapper extends UCharacterIterator {
    private CharacterIterator iterator;

    public CharacterIteratorWrapper(CharacterIterator iter) {
        if (iter == null) {
            throw new IllegalArgumentException();
        }

        iterator = iter;
    }

    public int current() {
        int c = iterator.current();
        return c == CharacterIterator.DONE ? -1 : c;
    }

    public int getLength() {
        return iterator.getEndIndex() - iterator.getBeginIndex();
    }

    public int getIndex() {
        return iterator.getIndex();
    }

    /**
     * Returns before moving: on "ab" at index 0 it returns 'a' and leaves the index at 1.
     */
    public int next() {
        int i = iterator.current();
        iterator.next();
        return i == CharacterIterator.DONE ? -1 : i;
    }

    public int previous() {
        int i = iterator.previous();
        return i == CharacterIterator.DONE ? -1 : i;
    }

    public void setIndex(int index) {
        iterator.setIndex(index);
    }

    public int getText(char[] fillIn, int offset) {
        int length = iterator.getEndIndex() - iterator.getBeginIndex();
        int currentIndex = iterator.getIndex();
        if (offset < 0 || offset + length > fillIn.length) {
            throw new IndexOutOfBoundsException(Integer.toString(length));
        }

        char ch = iterator.first();
        while (ch != CharacterIterator.DONE) {
            fillIn[offset++] = ch;
            ch = iterator.next();
        }
        // Restores the position that first() and next() moved while copying.
        iterator.setIndex(currentIndex);
        return length;
    }

    public Object clone() {
        CharacterIteratorWrapper wrapper;
        try {
            wrapper = (CharacterIteratorWrapper)super.clone();
            wrapper.iterator = (CharacterIterator)iterator.clone();
        } catch (CloneNotSupportedException e) {
            wrapper = null;
        }
        return wrapper;
    }

}
