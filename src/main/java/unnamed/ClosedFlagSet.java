package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ClosedFlagSet {
    /**
     * Volatile, so a close on one thread is seen by checkNotClosed on other threads.
     */
    public volatile boolean closed;
    public final ConcurrentHashMap.KeySetView entries = ConcurrentHashMap.newKeySet();

    public final void checkNotClosed() {
        if (this.closed) {
            throw new CancelledException();
        }
    }
}
