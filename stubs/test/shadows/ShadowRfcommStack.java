// Robolectric stand-in for the Bluetooth stack's RFCOMM listeners: each gets its own channel number, as the stack assigns them.
package shadows;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/** Robolectric's listeners report channel -1; the stack hands out channels 1 to 30. */
@Implements(BluetoothAdapter.class)
public class ShadowRfcommStack extends ShadowBluetoothAdapter {
    private final AtomicInteger nextChannel = new AtomicInteger(1);

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
        BluetoothServerSocket server = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        try {
            Field socket = BluetoothServerSocket.class.getDeclaredField("mSocket");
            socket.setAccessible(true);
            Object inner = socket.get(server);
            Field port = inner.getClass().getDeclaredField("mPort");
            port.setAccessible(true);
            port.setInt(inner, (nextChannel.getAndIncrement() - 1) % 30 + 1);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }
}
