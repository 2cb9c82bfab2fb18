/*
 * An immutable empty set: size is 0 and its iterator has no elements, so AbstractSet's contains
 * and equality see nothing.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;

/** The shared immutable empty set. */
public final class EmptySets extends AbstractSet {
    public static final EmptySets INSTANCE = new EmptySets();

    private EmptySets() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }
}
