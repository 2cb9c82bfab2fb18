package unnamed;

import java.net.InetAddress;

/** One resolved mDNS service: its instance name, addresses and port, with its announce state. */
public final class PendingMessage implements Cloneable {
    public final String name;
    public final InetAddress[] addresses;
    public final int port;
    public final ServiceEntryState state = new ServiceEntryState();

    public PendingMessage(String name, InetAddress[] addresses, int port) {
        this.name = name;
        this.addresses = addresses;
        this.port = port;
    }

    @Override
    public PendingMessage clone() {
        return new PendingMessage(name, addresses.clone(), port);
    }
}
