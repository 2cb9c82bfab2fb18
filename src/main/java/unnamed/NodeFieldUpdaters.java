/*
 * Implements the BluetoothAddressStore atomic hooks over Node and Holder fields through field
 * updaters supplied by the caller. The lazySet methods make ordered stores without a full fence.
 * Each cas method retries compareAndSet while the field still holds the expected reference and
 * returns false once it holds something else. casState takes no new value and always installs
 * State.READY.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Atomic access to {@link Node} and {@link Holder} fields through field updaters.
 */
public final class NodeFieldUpdaters extends BluetoothAddressStore {

    /**
     * Each updater must target the matching volatile field of Node or Holder; the constructor
     * stores them as given.
     */
    public final AtomicReferenceFieldUpdater<Node, Thread> threadUpdater;

    public final AtomicReferenceFieldUpdater<Node, Node> nextUpdater;

    public final AtomicReferenceFieldUpdater<Holder, Node> firstUpdater;

    public final AtomicReferenceFieldUpdater<Holder, State> stateUpdater;

    public final AtomicReferenceFieldUpdater<Holder, Object> valueUpdater;

    public NodeFieldUpdaters(final AtomicReferenceFieldUpdater<Node, Thread> threadUpdater,
                             final AtomicReferenceFieldUpdater<Node, Node> nextUpdater,
                             final AtomicReferenceFieldUpdater<Holder, Node> firstUpdater,
                             final AtomicReferenceFieldUpdater<Holder, State> stateUpdater,
                             final AtomicReferenceFieldUpdater<Holder, Object> valueUpdater) {
        super();
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.firstUpdater = firstUpdater;
        this.stateUpdater = stateUpdater;
        this.valueUpdater = valueUpdater;
    }

    /**
     * lazySet is an ordered store without a full fence, so other threads may briefly still read
     * the old link.
     */
    @Override
    public void lazySetNext(final Node node, final Node n) {
        nextUpdater.lazySet(node, n);
    }

    @Override
    public void lazySetThread(final Node node, final Thread t) {
        threadUpdater.lazySet(node, t);
    }

    /**
     * A successful swap always installs State.READY. If the field holds READY while expect is
     * another state, the first compareAndSet fails, the loop test fails and false is returned.
     */
    @Override
    public boolean casState(final Holder holder, final State expect) {
        AtomicReferenceFieldUpdater<Holder, State> updater;
        do {
            updater = stateUpdater;
            if (updater.compareAndSet(holder, expect, State.READY)) {
                return true;
            }
        }
        while (updater.get(holder) == expect);
        return false;
    }

    /**
     * Same retry rule with the caller's update; the comparison is by reference, so an equal but
     * distinct expect object never matches.
     */
    @Override
    public boolean casValue(final Holder holder, final Object expect, final Object update) {
        AtomicReferenceFieldUpdater<Holder, Object> updater;
        do {
            updater = valueUpdater;
            if (updater.compareAndSet(holder, expect, update)) {
                return true;
            }
        }
        while (updater.get(holder) == expect);
        return false;
    }

    /**
     * Swaps the Holder's first-node field through firstUpdater, with the same retry rule.
     */
    @Override
    public boolean casNext(final Holder holder, final Node expect, final Node update) {
        AtomicReferenceFieldUpdater<Holder, Node> updater;
        do {
            updater = firstUpdater;
            if (updater.compareAndSet(holder, expect, update)) {
                return true;
            }
        }
        while (updater.get(holder) == expect);
        return false;
    }
}
