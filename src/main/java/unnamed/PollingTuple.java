/*
 * Holds one peer with its last-active time, a session thread (null until set) and a lock.
 */
package unnamed;

public final class PollingTuple {
    public long lastActive;
    public final PeerInfo peer;
    public Thread session;
    public final Object lock = new Object();

    public PollingTuple(PeerInfo peer) {
        this.peer = peer;
        this.session = null;
    }
}
