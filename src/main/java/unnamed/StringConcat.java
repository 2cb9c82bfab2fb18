package unnamed;

/** Log text assembly. */
public final class StringConcat {
    private StringConcat() {
    }

    public static String ofNumber(int n, String prefix) {
        return prefix + n;
    }

    /** Appends text and suffix, and returns the whole text. */
    public static String finish(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }
}
