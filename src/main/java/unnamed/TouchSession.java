package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/**
 * An open USB touchscreen: its claimed connection and interrupt request. running is cleared,
 * under this object's lock, when the session stops.
 */
public final class TouchSession {
    public final UsbTouchFallback owner;
    public final UsbCandidate candidate;
    public final UsbDeviceConnection connection;
    public final UsbRequest request;
    public boolean running = true;

    public TouchSession(UsbTouchFallback owner, UsbCandidate candidate, UsbDeviceConnection connection, UsbRequest request) {
        this.owner = owner;
        this.candidate = candidate;
        this.connection = connection;
        this.request = request;
    }

    /**
     * Queues the next interrupt read into buffer; false once the session stopped or when it cannot
     * be queued. The lock makes stopSession's cancel come before the check or after the queue.
     */
    public synchronized boolean readInto(ByteBuffer buffer) {
        return running && request.queue(buffer);
    }
}
