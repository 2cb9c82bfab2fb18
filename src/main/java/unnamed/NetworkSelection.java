package unnamed;

import java.io.Closeable;

/** The selected One network, why it was chosen, and what must be closed with it. */
public final class NetworkSelection implements Closeable {
    public final NetworkKind kind;
    public final String reason;
    public final OneChannelManager usb;
    public final SystemNetwork system;

    /** Mask bits 4 and 8 mark an absent system network or USB broker. */
    public NetworkSelection(NetworkKind kind, String reason, OneChannelManager usb, SystemNetwork system, int mask) {
        this.kind = kind;
        this.reason = reason;
        this.usb = usb;
        this.system = system;
    }

    @Override
    public void close() {
        if (usb != null) {
            usb.close();
        }
        if (system != null) {
            system.close();
        }
    }
}
