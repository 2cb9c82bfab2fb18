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

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return Strings.endsWith(text, suffix, ignoreCase);
    }

    /** MIME types compare without regard to case. */
    public static boolean isType(String type, String expected) {
        return type.equalsIgnoreCase(expected);
    }

    /** Protocol tokens compare without regard to case; null matches nothing. */
    public static boolean matchesToken(String text, String token) {
        return text != null && text.equalsIgnoreCase(token);
    }

    public static boolean startsWith(String text, String prefix) {
        return text.startsWith(prefix);
    }

    public static byte[] toBytes(String text) {
        return toByteArray(text);
    }
}
