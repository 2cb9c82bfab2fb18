package unnamed;

import java.util.Arrays;

/** Byte array helpers. */
public final class ArrayByteUtil {
    private ArrayByteUtil() {
    }

    /** Overwrites the whole array with value (from and defaults are the callers' defaulted range). */
    public static void fill(byte value, int from, int defaults, byte[] array) {
        Arrays.fill(array, value);
    }

    public static Byte firstOrNull(byte[] array) {
        return array.length == 0 ? null : Byte.valueOf(array[0]);
    }
}
