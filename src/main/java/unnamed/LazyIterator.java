/*
 * Iterates a sequence produced on demand from a SequenceSource. The first element comes from the
 * source's seed supplier, and each later element is the source's next function applied to the
 * previous element. A null result ends the sequence. hasNext and next both fetch lazily through
 * advance.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LazyIterator implements Iterator<Object> {
    public final SequenceSource source;
    public Object nextValue;
    // -2: not started, -1: value handed out, 0: exhausted, 1: value ready
    public int state;

    public LazyIterator(SequenceSource source) {
        this.source = source;
        this.state = -2;
    }

    public final void advance() {

        Object invoke;

        // State -2 exists only before the first fetch, so the seed supplier is called at most
        // once.
        if (this.state == -2) {
            invoke = ((ValueSupplier) this.source.seedSupplier).get();
        } else {
            ResultConverter converter = (ResultConverter) this.source.nextFunction;
            Object obj = this.nextValue;

            invoke = converter.apply(obj);
        }

        this.nextValue = invoke;
        // Because null marks the end, the sequence can never yield a null element. Once state is
        // 0, neither hasNext nor next calls advance again.
        this.state = (invoke == null) ? 0 : 1;
    }

    @Override
    public final boolean hasNext() {

        if (this.state < 0) {
            advance();
        }
        return this.state == 1;
    }

    @Override
    public final Object next() {
        if (this.state < 0) {
            advance();
        }
        if (this.state == 0) {
            throw new NoSuchElementException();
        }
        Object obj = this.nextValue;
        // Setting -1 makes the following hasNext or next compute the successor of this value
        // instead of returning it again. Calling hasNext twice in a row still advances only once.
        this.state = -1;

        return obj;

    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
