package unnamed;

import java.util.concurrent.Callable;

/**
 * Looks up the _nvstream._tcp service with the given name and returns it if it resolves within
 * 500 ms, otherwise null.
 */
public final class DiscoveryTask implements Callable {
    public final Discovery discovery;
    public final String serviceName;

    public DiscoveryTask(Discovery discovery, String serviceName) {
        this.discovery = discovery;
        this.serviceName = serviceName;
    }

    @Override
    public final Object call() {
        PendingMessage pending =
                ((RemoteSession) discovery).startQuery("_nvstream._tcp.local.", serviceName, "", false);
        // This waits at most 500 ms. If the query has not completed by then, call() returns null
        // rather than a partial result.
        RemoteSession.awaitResponse(pending, 500L);
        return pending.isComplete() ? pending : null;
    }
}
