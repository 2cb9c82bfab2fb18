/*
 * Lazy item source that stores a source, a reverse flag and a Transform. Every iterator() call
 * gets a fresh FilteredIterator built from this object, so each traversal starts over.
 */
package unnamed;

import java.util.Iterator;

public final class FilteredIterable implements ItemSource {
    public final ItemSource source;
    public final boolean reverse;
    public final Transform filter;

    public FilteredIterable(ItemSource elements, boolean reverse,
                            Transform predicate) {
        this.source = elements;
        this.reverse = reverse;
        this.filter = predicate;
    }

    @Override
    public final Iterator iterator() {
        return new FilteredIterator(this);
    }
}
