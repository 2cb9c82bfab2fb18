// Stand-in for a HiCar phone's HiSight side: seals its screen's H.264 access units into the video stream and reads the car's remote-control frames.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's end of the HiSight video and remote-control connections, keyed with the session's
 * 16-byte key. Video: each access unit is one PES packet (with its PTS) carried in RTP packets
 * of at most {@code mtu} payload bytes, each payload sealed with a fresh IV and the packet
 * preceded by its 2-byte length. Remote control: each frame the car writes is [0, channel,
 * length(2), sealed(6 x 0xFF, body)].
 */
public final class HisightPhoneScreen {
    public final Cipher2 cipher;
    public final SecureRandom random = new SecureRandom();
    public final int mtu;
    public int sequence;

    public HisightPhoneScreen(byte[] key, int mtu, int firstSequence) {
        this.cipher = new Cipher2(key);
        this.mtu = mtu;
        this.sequence = firstSequence;
    }

    /** One message the car wrote on the HiSight control link (4-byte length, sealed once encrypted). */
    public String readControl(java.io.InputStream link, boolean encrypted) throws java.io.IOException {
        java.io.DataInputStream in = new java.io.DataInputStream(link);
        byte[] frame = new byte[in.readInt()];
        in.readFully(frame);
        byte[] text = encrypted ? cipher.decrypt(0, frame.length, frame) : frame;
        return new String(text, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /** The video connection's bytes for one access unit shown at pts (90 kHz). */
    public byte[] accessUnit(byte[] annexB, long pts) {
        byte[] pes = pes(annexB, pts);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int at = 0; at < pes.length; at += mtu) {
            int end = Math.min(pes.length, at + mtu);
            out.writeBytes(rtp(sequence++, end == pes.length, Arrays.copyOfRange(pes, at, end)));
        }
        return out.toByteArray();
    }

    /** A PES packet with a PTS, as the phone sends one access unit. */
    public static byte[] pes(byte[] accessUnit, long pts) {
        byte[] header = {0, 0, 1, (byte) 0xe0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >>> 29) & 0x0e), (byte) (pts >>> 22), (byte) (0x01 | (pts >>> 14) & 0xfe),
                (byte) (pts >>> 7), (byte) (0x01 | (pts << 1) & 0xfe)};
        byte[] out = Arrays.copyOf(header, header.length + accessUnit.length);
        System.arraycopy(accessUnit, 0, out, header.length, accessUnit.length);
        return out;
    }

    /** An RTP packet (payload type 96) after its 2-byte length, the payload sealed with a fresh IV. */
    public byte[] rtp(int seq, boolean marker, byte[] piece) {
        byte[] sealed = Cipher2.encrypt(cipher, random, piece);
        int length = 12 + sealed.length;
        byte[] packet = new byte[2 + length];
        packet[0] = (byte) (length >>> 8);
        packet[1] = (byte) length;
        packet[2] = (byte) 0x80;
        packet[3] = (byte) ((marker ? 0x80 : 0) | 96);
        packet[4] = (byte) (seq >>> 8);
        packet[5] = (byte) seq;
        packet[13] = 1;
        System.arraycopy(sealed, 0, packet, 14, sealed.length);
        return packet;
    }

    /**
     * The events in the car's remote-control frames, in order: touch {type (0 down, 1 up, 2 move),
     * id, x, y, id, x, y...} in the phone's pixels, key {type (3 down, 4 up), key code, modifiers}.
     */
    public List<int[]> readRemoteControl(byte[] frames) {
        List<int[]> events = new ArrayList<>();
        for (int at = 0; at < frames.length; ) {
            int length = (frames[at + 2] & 0xff) << 8 | frames[at + 3] & 0xff;
            byte[] body = cipher.decrypt(4, length - 4, Arrays.copyOfRange(frames, at, at + length));
            for (int i = 0; i < 6; i++) {
                if (body[i] != -1) {
                    throw new AssertionError("remote-control frame without its 0xFF prefix");
                }
            }
            int type = body[6];
            if (type == 3 || type == 4) {
                events.add(new int[] {type, u16(body, 10), (int) ((u16(body, 14) << 16) | u16(body, 16))});
            } else {
                int count = body[9];
                int[] event = new int[1 + 3 * count];
                event[0] = type;
                for (int p = 0; p < count; p++) {
                    event[1 + 3 * p] = body[10 + 5 * p];
                    event[2 + 3 * p] = u16(body, 11 + 5 * p);
                    event[3 + 3 * p] = u16(body, 13 + 5 * p);
                }
                events.add(event);
            }
            at += length;
        }
        return events;
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | b[at + 1] & 0xff;
    }
}
