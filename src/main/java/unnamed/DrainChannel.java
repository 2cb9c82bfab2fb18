package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One drained side channel: WorkerTask kind 1 connects and discards what arrives until running
 * is set, which close does.
 */
public final class DrainChannel implements AutoCloseable {
    public final String name;
    public final SocketHandle connector;
    public final AtomicBoolean running = new AtomicBoolean();

    public DrainChannel(String ip, String localAddress, DeviceDescriptor device) {
        this.name = device.label;
        this.connector = new SocketHandle(device.port, ip, localAddress);
    }

    @Override
    public void close() {
        running.set(true);
        connector.close();
    }
}
