package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An mDNS session on one network: this host, its socket on 224.0.0.251:5353, the services it
 * announces, the service types and listeners it follows and its record cache.
 */
public final class RemoteSession {
    public static final SessionLogger LOG = new SessionLogger("RemoteSession");

    public final String name;
    public LocalHost localHost;
    public MulticastSocket socket;
    public final ConcurrentHashMap<String, PendingMessage> services = new ConcurrentHashMap<>();
    public final Set<String> serviceTypes = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap<String, List<SessionListener>> listeners = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<>();
    public Timer timer = new Timer("mDNS timer", true);
    public Timer stateTimer = new Timer("mDNS state timer", true);
    /** Set once the session is being closed for good; it then does not restart. */
    public volatile boolean closing;

    public RemoteSession(String name, LocalHost localHost) {
        this.name = name;
        this.localHost = localHost;
    }

    public void openSocket(LocalHost host) throws IOException {
        localHost = host;
        MulticastSocket multicast = new MulticastSocket(5353);
        try {
            multicast.joinGroup(InetAddress.getByName("224.0.0.251"));
        } catch (IOException | RuntimeException e) {
            multicast.close();
            throw e;
        }
        socket = multicast;
    }

    public void closeSocket() {
        MulticastSocket current = socket;
        socket = null;
        if (current != null) {
            current.close();
        }
    }

    public void startServices(List<PendingMessage> list) {
        for (PendingMessage service : list) {
            restoreMessage(service);
        }
    }

    public void unregisterServices() {
        services.clear();
    }

    /** Drops the listeners that collected answers for the followed service types. */
    public void disposeCollectors() {
        listeners.clear();
    }

    public void purgeTimer() {
        timer.cancel();
        timer = new Timer("mDNS timer", true);
    }

    public void purgeStateTimer() {
        stateTimer.cancel();
        stateTimer = new Timer("mDNS state timer", true);
    }

    public boolean canRestart() {
        return !closing;
    }

    /** Follows a service type again. */
    public void restoreKey(String type) {
        serviceTypes.add(type);
    }

    /** Announces a service again. */
    public void restoreMessage(PendingMessage service) {
        services.put(service.name, service);
    }

    /** A saved entry without content; there is nothing of it to restore. */
    public void restoreNullEntry() {
    }

    /** Adds a listener for a service type; with notifyKnown it is told the services already known. */
    public void addListener(String type, SessionListener listener, boolean notifyKnown) {
        listeners.computeIfAbsent(type, key -> new ArrayList<>()).add(listener);
        if (notifyKnown) {
            for (PendingMessage service : services.values()) {
                listener.onConnected(new SessionHandle(this, service));
            }
        }
    }
}
