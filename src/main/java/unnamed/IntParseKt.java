package unnamed;

/** Int parsing without exceptions. */
public final class IntParseKt {
    private IntParseKt() {
    }

    /** The decimal value of text, or null when it is no int. */
    public static Integer parseIntOrNull(String text) {
        try {
            return Integer.valueOf(Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
