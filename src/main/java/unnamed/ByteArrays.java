package unnamed;

import java.util.Arrays;

/** Byte-array helpers shared across the app. */
public final class ByteArrays {
    private ByteArrays() {}

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] out = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, out, first.length, second.length);
        return out;
    }

    /** A copy of data[from, to). */
    public static byte[] copyRange(int from, int to, byte[] data) {
        return Arrays.copyOfRange(data, from, to);
    }

    /** The first index of value, or -1. */
    public static int indexOf(byte[] data, byte value) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == value) return i;
        }
        return -1;
    }

    /** target[i] ^= source[i] over the target's length. */
    public static void xorInto(byte[] target, byte[] source) {
        for (int i = 0; i < target.length; i++) target[i] ^= source[i];
    }

    /** marker byte, big-endian 16-bit payload length, then the payload. */
    public static byte[] frame(int marker, byte[] payload) {
        byte[] out = new byte[3 + payload.length];
        out[0] = (byte) marker;
        out[1] = (byte) (payload.length >>> 8);
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        return out;
    }
}
