package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The One USB network broker: a local socket server that the One service process connects to.
 * Each client names a glasses port (4-byte int) and gets "USB1" plus a status; on success its
 * bytes are carried over the USB link (AppCallback kind 6). Only one broker runs at a time.
 */
public final class OneChannelManager implements Closeable {
    public static volatile OneChannelManager activeSession;
    /** Glasses ports a client may open; the port list of the glasses is not part of this build. */
    public static final Set<Integer> SUPPORTED_PORTS = Collections.emptySet();

    public final Context context;
    public final UsbDevice device;
    public final AtomicBoolean running = new AtomicBoolean(true);
    public final String brokerAddress;
    public final LocalServerSocket serverSocket;
    public final UsbChannels usbChannels;
    public final Set<LocalSocket> registry = ConcurrentHashMap.newKeySet();
    public final Set<Thread> threads = ConcurrentHashMap.newKeySet();

    public OneChannelManager(Context context, UsbDevice device) throws IOException {
        this.context = context;
        this.device = device;
        this.brokerAddress = context.getPackageName() + ".one_usb_broker." + device.getDeviceId();
        this.serverSocket = new LocalServerSocket(brokerAddress);
        this.usbChannels = new UsbChannels(device);
        Thread acceptor = new Thread(new WorkerTask(11, this), "one-usb-broker");
        threads.add(acceptor);
        acceptor.start();
    }

    /** Starts the broker for the glasses; throws while another broker is active. */
    public static synchronized OneChannelManager start(Context context, UsbDevice device) throws IOException {
        if (activeSession != null) {
            throw new IllegalStateException("Another One USB network session is active");
        }
        activeSession = new OneChannelManager(context.getApplicationContext(), device);
        return activeSession;
    }

    /** Stops accepting, closes every client and waits briefly for the broker threads. */
    @Override
    public void close() {
        if (!running.getAndSet(false)) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // The accept loop ends either way.
        }
        for (LocalSocket socket : registry) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // Closing is best effort.
            }
        }
        for (Thread thread : threads) {
            if (thread != Thread.currentThread()) {
                try {
                    thread.join(500);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        synchronized (OneChannelManager.class) {
            if (activeSession == this) {
                activeSession = null;
            }
        }
    }
}
