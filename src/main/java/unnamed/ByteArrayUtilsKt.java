package unnamed;

import java.util.Arrays;

/** Byte array slices and wiping. */
public final class ByteArrayUtilsKt {
    private ByteArrayUtilsKt() {
    }

    public static byte[] copyRange(int from, int to, byte[] array) {
        return Arrays.copyOfRange(array, from, to);
    }

    /** Overwrites the whole array with value (from and defaults are the callers' defaulted range). */
    public static void fill(byte value, int from, int defaults, byte[] array) {
        Arrays.fill(array, value);
    }
}
