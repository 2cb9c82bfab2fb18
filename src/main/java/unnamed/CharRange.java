/*
 * Iterates the chars from first to last inclusive, in ascending order; when first is greater than
 * last the range is empty, since hasNext is false from the start.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** The chars from first to last inclusive, in order. */
public final class CharRange implements Iterable<Character> {
    public final char first;
    public final char last;

    public CharRange(char first, char last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator<Character> iterator() {
        return new Iterator<Character>() {
            int next = first;

            @Override
            public boolean hasNext() {
                return next <= last;
            }

            @Override
            public Character next() {
                if (next > last) throw new NoSuchElementException();
                return (char) next++;
            }
        };
    }
}
