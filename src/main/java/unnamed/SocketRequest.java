package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A phone request for a socket. As parsed from the control frame it holds the label, channel,
 * port, optional 16-byte uuid and flags; as handed to the receiver session it is the checked
 * request (request) with its service number, version and protocol label.
 */
public final class SocketRequest extends NearbyItem {
    public final byte[] nameBytes;
    public final int channel;
    public final int port;
    public final byte[] uuid;
    public final int flags;
    public final SocketOpenRequest request;
    public final int service;
    public final int version;
    public final String protocol;

    public SocketRequest(byte[] nameBytes, int channel, int port, byte[] uuid, int flags) {
        this.nameBytes = nameBytes;
        this.channel = channel;
        this.port = port;
        this.uuid = uuid;
        this.flags = flags;
        this.request = null;
        this.service = port;
        this.version = flags;
        this.protocol = new String(nameBytes, StandardCharsets.UTF_8);
    }

    public SocketRequest(SocketOpenRequest request) {
        this.nameBytes = request.tag;
        this.channel = request.sourceId;
        this.port = request.channelId;
        this.uuid = request.uuid;
        this.flags = request.version;
        this.request = request;
        this.service = request.channelId;
        this.version = request.version;
        this.protocol = new String(request.tag, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return "SocketRequest(" + protocol + ", 业务 " + service + ", 通道 " + channel + ")";
    }
}
