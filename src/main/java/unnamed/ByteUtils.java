package unnamed;

import java.nio.charset.StandardCharsets;

/** Static byte and text helpers shared across the app. */
public final class ByteUtils {
    private ByteUtils() {
    }

    /** Case-insensitive, null-safe comparison, as MIME types compare. */
    public static boolean textEquals(String first, String second) {
        return first == null ? second == null : first.equalsIgnoreCase(second);
    }

    /** The text's UTF-8 bytes. */
    public static byte[] toByteArray(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
