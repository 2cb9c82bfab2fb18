package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/** Asks one network for game-stream hosts: sends the mDNS question for their service type. */
public final class MdnsClient {
    public static final String SERVICE_TYPE = "_nvstream._tcp.local.";
    public final MulticastSocket socket;

    public MdnsClient(MulticastSocket socket) {
        this.socket = socket;
    }

    /** Sends one PTR question for SERVICE_TYPE to 224.0.0.251:5353. */
    public void query() throws IOException {
        byte[] packet = new byte[12 + SERVICE_TYPE.length() + 1 + 4];
        packet[5] = 1; // one question
        int pos = 12;
        for (String label : SERVICE_TYPE.split("\\.")) {
            packet[pos++] = (byte) label.length();
            for (int i = 0; i < label.length(); i++) {
                packet[pos++] = (byte) label.charAt(i);
            }
        }
        packet[pos++] = 0;
        packet[pos + 1] = 12; // PTR
        packet[pos + 3] = 1; // IN
        socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName("224.0.0.251"), 5353));
    }
}
