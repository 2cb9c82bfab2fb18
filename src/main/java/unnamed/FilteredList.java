/*
 * Wraps an ArrayList and returns new lists holding the items that a Filter accepts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class FilteredList
    implements Filterable, Iterable
{
    public ArrayList items;

    @Override
    public Collection getMatches(final Filter filter) {
        final ArrayList oldList = this.items;
        // A null filter returns a copy of all items, in insertion order.
        if (filter == null) {
            return new ArrayList(oldList);
        }
        final ArrayList newList = new ArrayList();
        final Iterator iter = oldList.iterator();
        while (iter.hasNext()) {
            final Object o = iter.next();
            if (filter.accept(o)) {
                newList.add(o);
            }
        }
        return newList;
    }

    @Override
    public Iterator iterator() {
        // Iterates over a new copy, so changing items during the loop does not affect this
        // iteration.
        return getMatches(null).iterator();
    }
}
