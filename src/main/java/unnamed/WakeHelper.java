/*
 * Builds a 102-byte Wake-on-LAN packet from the peer's MAC, then sends it over one UDP socket to
 * port 9 at each of the peer's four recorded addresses that is set.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Wakes a sleeping host over LAN: sends the magic packet for its MAC to each address known for it. */
public final class WakeHelper {
    private WakeHelper() {
    }

    public static void wake(PeerInfo computer) throws IOException {
        // A MAC with fewer than six groups fails below with ArrayIndexOutOfBoundsException; a
        // non-hex group fails with NumberFormatException.
        String[] hex = computer.macAddress.split("[:-]");
        byte[] packet = new byte[6 + 16 * 6];
        for (int i = 0; i < 6; i++) {
            packet[i] = (byte) 0xff;
        }
        for (int i = 6; i < packet.length; i++) {
            // (i - 6) % 6 cycles through the six MAC bytes, so i = 12 starts the second copy at
            // hex[0].
            packet[i] = (byte) Integer.parseInt(hex[(i - 6) % 6], 16);
        }
        try (DatagramSocket socket = new DatagramSocket()) {
            // Without this, sending to a broadcast address may throw.
            socket.setBroadcast(true);
            for (Address address : new Address[]{computer.localAddress, computer.manualAddress, computer.remoteAddress, computer.ipv6Address}) {
                if (address != null) {
                    socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(address.address), 9));
                }
            }
        }
    }
}
