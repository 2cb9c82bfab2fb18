package unnamed;

import java.net.InetAddress;

/** This device as an mDNS host: its name, address and announce state. */
public final class LocalHost {
    public final String name;
    public final InetAddress address;
    public final HostState state = new HostState();
    /** The task announcing the host; null when none runs. */
    public Object ownerTask;

    public LocalHost(String name, InetAddress address) {
        this.name = name;
        this.address = address;
    }
}
