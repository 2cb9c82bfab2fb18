/*
 * Copies a bridged glasses connection to its local client socket in 32 KiB chunks, flushing each
 * chunk. It stops when the manager's running flag clears or the bridge reports end of stream. It
 * then logs the byte total, closes the socket and returns UnitValue.
 */
package unnamed;

import android.net.LocalSocket;

import java.io.IOException;
import java.io.OutputStream;

/** Copies one bridged glasses connection to its local client until either side ends. */
public final class RxLoop implements CastController {
    public final OneChannelManager manager;
    public final LocalSocket socket;
    public final UsbBridge bridge;
    public final int port;

    public RxLoop(OneChannelManager manager, LocalSocket socket, UsbBridge bridge, int port) {
        this.manager = manager;
        this.socket = socket;
        this.bridge = bridge;
        this.port = port;
    }

    @Override
    public Object invoke() {
        byte[] buffer = new byte[32768];
        long total = 0;
        try {
            OutputStream output = socket.getOutputStream();
            int read;
            // running is checked before each read, so a stop takes effect after the current chunk.
            // A negative read means end of stream.
            while (manager.running.get() && (read = bridge.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
                output.flush();
                total += read;
            }
        } catch (IOException e) {
            // Errors raised after the manager has stopped are expected from the shutdown and are
            // not logged.
            if (manager.running.get()) {
                DebugNotifier.log("One USB RX ended port=" + port + ": " + e.getMessage());
            }
        } finally {
            // Runs on every exit path, so each connection logs its total.
            DebugNotifier.log("One USB RX closed port=" + port + " bytes=" + total);
            try {
                socket.close();
            } catch (IOException ignored) {
                // Already closed by the other direction.
            }
        }
        return UnitValue.INSTANCE;
    }
}
