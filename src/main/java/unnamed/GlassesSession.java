/*
 * Holds an open transport to a device model together with a cleanup callback. close runs the
 * callback, logs the model name and closes the transport, doing so only once. After close,
 * getConnection no longer returns the transport.
 */
package unnamed;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GlassesSession implements Closeable {
    public final AtomicBoolean closed;
    public final DeviceInfo model;
    public final IndexedFunction dispatcher;
    public final DeviceSession transport;

    public GlassesSession(GlassesEndpoint scope, DeviceInfo model, DeviceSession transport, IndexedFunction dispatcher) {
        this.model = model;
        this.transport = transport;
        this.dispatcher = dispatcher;
        this.closed = new AtomicBoolean(false);
    }

    @Override // java.io.Closeable
    public final void close() {
        try {
            // compareAndSet ensures repeated or concurrent close calls run the teardown only once,
            // in the order dispatcher, log, then transport.
            if (this.closed.compareAndSet(false, true)) {
                this.dispatcher.invoke();
                Object lock = DebugNotifier.lock;
                DebugNotifier.log("close session model=" + this.model.name);
                this.transport.close();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final DeviceSession getConnection() {
        if (!this.closed.get()) {
            return this.transport;
        }
        // After close, a warning is logged through Logger2 and callers get null, so they must
        // check for it.
        Logger2.w("Glasses session closed");
        return null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
