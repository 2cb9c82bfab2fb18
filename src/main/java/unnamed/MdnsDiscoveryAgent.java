package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Finds game-stream hosts over mDNS and tells its listener. Machines seen but not yet resolved
 * wait in pendingMachines; BackgroundTaskThread 4 retries them.
 */
public final class MdnsDiscoveryAgent {
    private static MdnsResolver resolver;
    private static int resolverUsers;

    public final MultiWrapper listener;
    public final ArrayList<String> pendingMachines = new ArrayList<>();
    /** The query and retry loop (BackgroundTaskThread 4); null while stopped. */
    public BackgroundTaskThread loop;

    public MdnsDiscoveryAgent(MultiWrapper listener) {
        this.listener = listener;
    }

    /** The resolver shared by every agent; it lives while one holds it. */
    public static synchronized MdnsResolver acquireResolver() {
        if (resolverUsers++ == 0) {
            resolver = new MdnsResolver();
        }
        return resolver;
    }

    public static synchronized void releaseResolver() {
        if (--resolverUsers == 0) {
            resolver.executor.shutdownNow();
            resolver = null;
        }
    }

    /** Starts asking the networks for hosts, if not already doing so. */
    public synchronized void wake() {
        if (loop == null) {
            loop = new BackgroundTaskThread(4, this);
            loop.setName("mDNS discovery");
            loop.start();
        }
    }

    public synchronized void stop() {
        if (loop != null) {
            loop.interrupt();
            loop = null;
        }
    }

    /** Reports a resolved host with its first IPv4 and IPv6 address; its machine no longer waits. */
    public void handleResolvedService(PendingMessage service) {
        synchronized (pendingMachines) {
            pendingMachines.remove(service.name);
        }
        InetAddress ipv4 = null;
        Inet6Address ipv6 = null;
        for (InetAddress address : service.addresses) {
            if (ipv4 == null && address instanceof Inet4Address) {
                ipv4 = address;
            } else if (ipv6 == null && address instanceof Inet6Address) {
                ipv6 = (Inet6Address) address;
            }
        }
        listener.onDiscovered(new NetworkAddress(service.name, ipv4, ipv6, service.port));
    }
}
