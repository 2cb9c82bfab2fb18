package unnamed;

/** Text replacement. */
public final class StringPrefixes {
    private StringPrefixes() {
    }

    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
