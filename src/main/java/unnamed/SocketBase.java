package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** One socket registered with the network runner; closed makes release run once. */
public abstract class SocketBase {
    public final int id;
    public final AtomicBoolean closed = new AtomicBoolean();

    public SocketBase(int id) {
        this.id = id;
    }

    /** Closes the socket; errors while closing are ignored. */
    public abstract void release();
}
