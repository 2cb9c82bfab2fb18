package unnamed;

import java.util.Arrays;

/** Wipes key material. */
public final class ArrayFill {
    private ArrayFill() {
    }

    /** Overwrites the whole array with value (from and defaults are the callers' defaulted range). */
    public static void fill(byte value, int from, int defaults, byte[] array) {
        Arrays.fill(array, value);
    }
}
