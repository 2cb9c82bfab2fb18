/*
 * Runs one deferred action on a MultiplexedConnection, chosen by mode. Mode 0 writes a stream
 * frame for streamId with value, and mode 1 removes streamId from the connection's pushRequests.
 * Any other mode sends a reset with value as its code. An IOException from the writer closes the
 * connection through closeWithError(2, 2, e), and every branch returns -1L.
 */
package unnamed;

import java.io.IOException;

public final class ConnectionTask extends NamedTask {

    public final int mode;
    public final MultiplexedConnection connection;
    public final int streamId;
    public final int value;

    public ConnectionTask(String name, MultiplexedConnection connection, int streamId, int value, int mode) {
        super(true, name);
        this.mode = mode;
        this.connection = connection;
        this.streamId = streamId;
        this.value = value;
    }

    @Override
    public final long runOnce() {
        switch (mode) {
            case 0:
                MultiplexedConnection c = this.connection;
                int id = this.streamId;
                int payload = this.value;
                try {
                    c.writer.writeStreamFrame(id, true, payload);
                } catch (IOException e) {
                    c.closeWithError(2, 2, e);
                }
                return -1L;
            case 1:
                ArDeviceHelper pushObserver = this.connection.pushObserver;
                int errorCode = this.value;
                // Dereferences pushObserver, so a null observer fails here with a
                // NullPointerException.
                pushObserver.getClass();
                if (errorCode == 0) {
                    throw null;
                }
                // pushRequests is guarded by the connection's own monitor, so the removal
                // synchronizes on it.
                synchronized (this.connection) {
                    this.connection.pushRequests.remove(streamId);
                }
                return -1L;
            default:
                MultiplexedConnection c2 = this.connection;
                try {
                    int resetId = this.streamId;
                    int resetCode = this.value;
                    if (resetCode == 0) {
                        throw null;
                    }
                    c2.writer.writeReset(resetId, resetCode);
                } catch (IOException e) {
                    c2.closeWithError(2, 2, e);
                }
                return -1L;
        }
    }
}
