package unnamed;

import java.io.Closeable;

/** Keeps a manager's listener in DeviceRegistry.listeners until closed. */
public final class DeviceWatcher implements Closeable {
    public final CastController listener;

    public DeviceWatcher(CastController listener) {
        this.listener = listener;
    }

    @Override
    public void close() {
        DeviceRegistry.listeners.remove(listener);
    }
}
