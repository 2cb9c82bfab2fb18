package unnamed;

/** Text replacement. */
public final class StringPrefixes {
    private StringPrefixes() {
    }

    /** The text's characters as US-ASCII bytes. */
    public static byte[] asciiBytes(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
