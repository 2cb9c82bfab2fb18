package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The HiSight video connection: RTP packets carrying encrypted PES packets become access units. */
public final class HisightVideoTest {
    private static final byte[] KEY = new byte[16];

    @Test
    public void videoPesPacketsAreReassembledAndGapsReported() throws Exception {
        List<ChunkHolder> received = new ArrayList<>();
        CipherSession session = new CipherSession(KEY, received::add);
        byte[] first = {0, 0, 0, 1, 0x65, 1, 2, 3};
        byte[] second = {0, 0, 0, 1, 0x41, 4};
        byte[] pes = pes(first, 9000);
        // The first PES packet in two RTP packets, the second after a lost sequence number.
        byte[] stream = concat(concat(rtp(10, false, java.util.Arrays.copyOf(pes, 10)),
                rtp(11, true, java.util.Arrays.copyOfRange(pes, 10, pes.length))), rtp(13, true, pes(second, 12000)));
        // Split mid-packet: nothing is delivered before a PES packet is whole.
        session.write(20, stream);
        assertEquals(0, received.size());
        byte[] rest = java.util.Arrays.copyOfRange(stream, 20, stream.length);
        session.write(rest.length, rest);
        assertEquals(2, received.size());
        assertArrayEquals(first, received.get(0).data);
        assertEquals(9000L, received.get(0).timestamp);
        assertNull(received.get(0).owner);
        assertArrayEquals(second, received.get(1).data);
        assertEquals(12L, received.get(1).owner.expected);
        assertEquals(0, session.pendingPackets);
        assertEquals(0, session.pesBytes);
    }

    /** A PES packet with a PTS, as the phone sends one access unit. */
    private static byte[] pes(byte[] accessUnit, long pts) {
        byte[] header = {0, 0, 1, (byte) 0xe0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                (byte) (0x21 | (pts >>> 29) & 0x0e), (byte) (pts >>> 22), (byte) (0x01 | (pts >>> 14) & 0xfe),
                (byte) (pts >>> 7), (byte) (0x01 | (pts << 1) & 0xfe)};
        return concat(header, accessUnit);
    }

    /** An RTP packet after its 2-byte length, the payload sealed with a fresh IV. */
    private static byte[] rtp(int sequence, boolean marker, byte[] piece) {
        byte[] sealed = Cipher2.encrypt(new Cipher2(KEY), new SecureRandom(), piece);
        byte[] header = {(byte) 0x80, (byte) ((marker ? 0x80 : 0) | 96), (byte) (sequence >>> 8), (byte) sequence,
                0, 0, 0, 0, 0, 0, 0, 1};
        byte[] packet = concat(header, sealed);
        return concat(new byte[] {(byte) (packet.length >>> 8), (byte) packet.length}, packet);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
