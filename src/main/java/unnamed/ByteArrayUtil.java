package unnamed;

import java.util.Arrays;

/** Static byte-array helpers shared across the app. */
public final class ByteArrayUtil {
    private ByteArrayUtil() {
    }

    /** A copy of source[from, to). */
    public static byte[] copyRange(int from, int to, byte[] source) {
        return Arrays.copyOfRange(source, from, to);
    }

    /** Copies source[start, end) into destination at destinationOffset. */
    public static void copyInto(float[] source, float[] destination, int destinationOffset, int start, int end) {
        System.arraycopy(source, start, destination, destinationOffset, end - start);
    }

    /**
     * Copies source[start, end) into destination at destinationOffset. Mask bits 2, 4 and 8 stand
     * for an omitted offset (0), start (0) and end (source.length).
     */
    public static void copyInto(int destinationOffset, int start, int end, int mask, byte[] source, byte[] destination) {
        if ((mask & 2) != 0) {
            destinationOffset = 0;
        }
        if ((mask & 4) != 0) {
            start = 0;
        }
        if ((mask & 8) != 0) {
            end = source.length;
        }
        System.arraycopy(source, start, destination, destinationOffset, end - start);
    }

    /** A fixed-size list view of the array. */
    public static <T> java.util.List<T> asList(T[] values) {
        return Arrays.asList(values);
    }

    public static byte[] concat(byte[] first, byte[] second) {
        return ByteArrays.concat(first, second);
    }

    /** A copy of source[from, to). */
    public static byte[] copyOfRange(int from, int to, byte[] source) {
        return Arrays.copyOfRange(source, from, to);
    }
}
