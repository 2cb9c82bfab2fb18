/*
 * Holds the state of one Bluetooth RFCOMM service: a listening server socket, an accepted or
 * connected socket, and an outbox queue. The closed flags are read and set only under lock, so
 * each close runs at most once however many threads call it. Closing the socket also puts
 * poisonPill on the outbox so a consumer blocked on it wakes, and the close itself runs on a
 * daemon thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

public final class RfcommConnection {
    /**
     * Sentinel placed on the outbox to tell a consumer to stop taking items.
     */
    public static final Object poisonPill = new Object();

    public boolean running;
    public BluetoothServerSocket serverSocket;
    public BluetoothSocket socket;
    public boolean serverClosed;
    public boolean socketClosed;
    public volatile long lastActivity;
    public final BluetoothAdapter adapter;
    public final String serviceName;
    public final UUID uuid;
    public final CryptoContext listener;
    public final String threadNamePrefix;
    public final Object lock;
    public final LinkedBlockingQueue outbox;

    public RfcommConnection(BluetoothAdapter adapter, String serviceName, UUID uuid, CryptoContext listener) {
        uuid.getClass();
        this.adapter = adapter;
        this.serviceName = serviceName;
        this.uuid = uuid;
        this.listener = listener;
        threadNamePrefix = "OpenHC-Rfcomm";
        lock = new Object();
        outbox = new LinkedBlockingQueue<>();
    }

    /**
     * The first caller sets the flag under lock and does the close outside it; if no socket was
     * ever set, the flag is still set and no poison pill is queued.
     */
    public final void closeSocket() {
        BluetoothSocket current;
        synchronized (lock) {
            if (socketClosed) {
                return;
            }
            socketClosed = true;
            current = socket;
        }
        if (current == null) {
            return;
        }
        // Wake any consumer blocked on the outbox before closing on a background thread.
        this.outbox.add(RfcommConnection.poisonPill);
        String string = threadNamePrefix.concat("-close");
        IndexedFunction closeTask = new IndexedFunction(11, current);
        // A daemon thread does the close, so the caller does not wait and the thread cannot keep
        // the process alive.
        Thread thread = new Thread(new ClockRunnable(closeTask, 0), string);
        thread.setDaemon(true);
        thread.start();
    }

    public final void closeServer() {
        BluetoothServerSocket current;
        synchronized (lock) {
            if (serverClosed) {
                return;
            }
            serverClosed = true;
            current = serverSocket;
        }
        if (current != null) {
            try {
                // A close failure is ignored; serverClosed stays true either way.
                current.close();
            } catch (IOException iOException) {
            }
        }
    }

    /**
     * Read under lock so a close made on another thread is seen.
     */
    public final boolean isSocketClosed() {
        synchronized (lock) {
            return socketClosed;
        }
    }

    public final boolean isServerClosed() {
        synchronized (lock) {
            return serverClosed;
        }
    }
}
