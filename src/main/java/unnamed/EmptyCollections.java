/*
 * An immutable empty list reachable under three static names that all point to one instance; the
 * private constructor stops any other from being made.
 */
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/** The shared immutable empty list. */
public final class EmptyCollections extends AbstractList implements RandomAccess {
    public static final EmptyCollections INSTANCE = new EmptyCollections();
    public static final EmptyCollections EMPTY_LIST = INSTANCE;
    public static final EmptyCollections EMPTY = INSTANCE;

    private EmptyCollections() {
    }

    @Override
    public Object get(int index) {
        // Any index, including 0 or a negative one, throws here because size is always 0.
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
