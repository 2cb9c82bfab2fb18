package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** State of the XREAL MCU heartbeat loop (WorkerTask's default kind runs it). */
public final class XrealHeartbeat {
    public final XrealUsbSession session;
    public final String name;
    public final AtomicBoolean running = new AtomicBoolean(true);

    public XrealHeartbeat(XrealUsbSession session, String name) {
        this.session = session;
        this.name = name;
    }
}
