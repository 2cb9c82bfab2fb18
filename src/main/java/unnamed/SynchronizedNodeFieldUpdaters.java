/*
 * Implements the AtomicFieldHelper operations using plain field writes and synchronized blocks on
 * the PendingResult, so each compare-and-set checks and updates a field under the result's
 * monitor.
 */
package unnamed;

public final class SynchronizedNodeFieldUpdaters extends AtomicFieldHelper {
    @Override
    public final void lazySetNext(WaiterNode node, WaiterNode next) {
        node.next = next;
    }

    @Override
    public final void lazySetThread(WaiterNode node, Thread thread) {
        node.thread = thread;
    }

    @Override
    public final boolean casState(PendingResult result, ListenerNode expect) {
        // Compares by reference and, on success, always resets the state to ListenerNode.NONE
        // rather than to a caller-supplied value.
        synchronized (result) {
            if (result.state != expect) {
                return false;
            }
            result.state = ListenerNode.NONE;
            return true;
        }
    }

    @Override
    public final boolean casValue(PendingResult result, Object expect, Object update) {
        synchronized (result) {
            if (result.value != expect) {
                return false;
            }
            result.value = update;
            return true;
        }
    }

    @Override
    public final boolean casNext(PendingResult result, WaiterNode expect, WaiterNode update) {
        synchronized (result) {
            if (result.next != expect) {
                return false;
            }
            result.next = update;
            return true;
        }
    }
}
