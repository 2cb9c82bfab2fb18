// Stand-in HiCar phone: links over Robolectric's RFCOMM socket shadows and runs its side of the nearby control session.
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The phone's end of the control link is the app's own nearby session in the responder role (the
 * phone opens the settings handshake), keyed with the key material the car was given; requests it
 * sends on top (the auth sub-channel) are framed by that session.
 */
public final class HicarPhone {
    public final Constants2 nearby;
    /** What the phone's session made of the car's frames (handshake result, replies, errors). */
    public final List<Object> received = Collections.synchronizedList(new ArrayList<>());
    private OutputStream toCar;
    private Thread reader;

    public HicarPhone(NearbyKeyMaterial keys) {
        nearby = new Constants2(new HostIdentity(), keys, "66:55:44:33:22:11", new SecureRandom(),
                ChannelType.BLUETOOTH, true);
    }

    /** Connects to the car's RFCOMM listener and opens the handshake. */
    public void connect(RfcommConnection listener, BluetoothDevice device) throws IOException {
        ShadowBluetoothServerSocket server = Shadow.extract(listener.serverSocket);
        BluetoothSocket socket = server.deviceConnected(device);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        toCar = link.getInputStreamFeeder();
        InputStream fromCar = link.getOutputStreamSink();
        reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = fromCar.read(buffer)) > 0; ) {
                    List out;
                    synchronized (nearby) {
                        out = nearby.receive(n, buffer);
                    }
                    send(out);
                }
            } catch (Exception e) {
                received.add(e);
            }
        }, "hicar-phone");
        reader.setDaemon(true);
        reader.start();
        List out;
        synchronized (nearby) {
            out = nearby.start(System.currentTimeMillis());
        }
        send(out);
    }

    /** Connects a second link to a sub-channel's listener (the auth link); the caller speaks on it. */
    public BluetoothSocket connectSubChannel(RfcommConnection listener, BluetoothDevice device) {
        ShadowBluetoothServerSocket server = Shadow.extract(listener.serverSocket);
        return server.deviceConnected(device);
    }

    /** Asks the car for an RFCOMM sub-channel of the given service (0x13: auth) under uuid. */
    public void requestRfcomm(int service, String label, UUID uuid) throws IOException {
        ByteWriter request = new ByteWriter();
        request.writeByte(0);
        request.writeByte(service);
        byte[] name = label.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        request.writeByte(name.length);
        ByteWriter.writeBytes(request, name);
        // Flags bit 0 clear: RFCOMM rather than TCP.
        request.writeByte(0);
        byte[] id = java.nio.ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        request.writeByte(id.length);
        ByteWriter.writeBytes(request, id);
        ArrayList out = new ArrayList();
        synchronized (nearby) {
            nearby.sendFrame(2, BluetoothSupport.buildPayload(3, request.toByteArray()), out);
        }
        send(out);
    }

    /** Writes the session's frames to the car; everything else it yields is recorded. */
    private void send(List out) throws IOException {
        if (out == null) {
            return;
        }
        for (Object o : out) {
            if (o instanceof SendCommand) {
                toCar.write(((SendCommand) o).payload);
                toCar.flush();
            } else {
                received.add(o);
            }
        }
    }

    public boolean linked() {
        synchronized (nearby) {
            return nearby.handshakeDone;
        }
    }
}
