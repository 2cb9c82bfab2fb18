package unnamed;

import com.limelight.computers.ComputerManagerService;

/**
 * Polls one paired host's app list (BackgroundTaskThread 2) while pollingThread is set. Notifying
 * lock starts the next poll early.
 */
public final class AppListPoller {
    /** Time between two app-list polls. */
    public static final long POLL_INTERVAL_MS = 5000L;

    public final Object lock = new Object();
    public final ComputerManagerService service;
    public final PeerInfo details;
    public volatile Thread pollingThread;
    public volatile boolean appListReceived;

    public AppListPoller(ComputerManagerService service, PeerInfo details) {
        this.service = service;
        this.details = details;
    }

    /** The service's polling entry for this host, whose lock serializes requests to it; null if none. */
    public static PollingTuple lookupSession(AppListPoller poller, PeerInfo details) {
        synchronized (poller.service.pollEntries) {
            for (PollingTuple tuple : poller.service.pollEntries) {
                if (details.uuid.equals(tuple.peer.uuid)) {
                    return tuple;
                }
            }
        }
        return null;
    }

    /** Waits for the next poll; false once polling has stopped or the thread was interrupted. */
    public static boolean waitForNextPoll(AppListPoller poller) {
        synchronized (poller.lock) {
            try {
                poller.lock.wait(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return poller.pollingThread != null;
    }
}
