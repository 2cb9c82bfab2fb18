package unnamed;

import java.util.UUID;

/**
 * Asks the hub to listen for one RFCOMM link: listenChannel is the listener's channel id,
 * connectionChannel the id the accepted link gets.
 */
public final class AuthChannelOpenEvent implements QueueItem {
    public final int listenChannel;
    public final AuthType authType;
    public final UUID uuid;
    public final int connectionChannel;

    public AuthChannelOpenEvent(int listenChannel, AuthType authType, UUID uuid, int connectionChannel) {
        this.listenChannel = listenChannel;
        this.authType = authType;
        this.uuid = uuid;
        this.connectionChannel = connectionChannel;
    }

    @Override
    public String toString() {
        return "OpenRfcomm(" + listenChannel + "→" + connectionChannel + ", " + authType + ", " + uuid + ")";
    }
}
