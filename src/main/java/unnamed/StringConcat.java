package unnamed;

/** Log text assembly. */
public final class StringConcat {
    private StringConcat() {
    }

    public static String ofNumber(int n, String prefix) {
        return prefix + n;
    }

    /** A builder holding the five parts in order (a null part reads "null"), for more appends. */
    public static StringBuilder of(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /** Appends text and suffix, and returns the whole text. */
    public static String finish(StringBuilder builder, String text, String suffix) {
        return builder.append(text).append(suffix).toString();
    }
}
