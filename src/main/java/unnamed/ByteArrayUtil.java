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
}
