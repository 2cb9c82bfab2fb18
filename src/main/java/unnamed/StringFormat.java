/*
 * Builds log and message text by plain concatenation. Most public methods are thin aliases over
 * two private helpers: chain appends any objects in order, and numbered appends every string part
 * but the last, then the number, then the last part. Methods that return a StringBuilder leave it
 * open for more appends, and methods that return a String end with toString. ordinalOf is plain
 * arithmetic, not text.
 */
package unnamed;

/** Shared static helpers. */
public final class StringFormat {
    private StringFormat() {}

    /** prefix + n + suffix, the common shape of a message around one number. */
    public static String format(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    /**
     * Gives the same text as concat through its own loop; a call with no parts returns an empty
     * string.
     */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** a + text + b + n + c, left open for more text. */
    public static StringBuilder builder(int n, String a, String text, String b, String c) {
        return new StringBuilder(a).append(text).append(b).append(n).append(c);
    }

    /**
     * Gives the same result as builder: for example n=3, a="[", text="x", b=":", c="]" gives
     * "[x:3]".
     */
    public static StringBuilder numberBuilder(int n, String a, String text, String b, String c) {
        return builder(n, a, text, b, c);
    }

    /**
     * Has the same shape as builder, but the fourth slot is a second text instead of a number.
     */
    public static StringBuilder textBuilder(String a, String first, String b, String second, String c) {
        return new StringBuilder(a).append(first).append(b).append(second).append(c);
    }

    /** The parts in order; null parts print as "null", as string concatenation does. */
    private static StringBuilder chain(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) builder.append(part);
        return builder;
    }

    /** The parts with the number placed before the last part, as "prefix n suffix" messages read. */
    private static StringBuilder numbered(long n, String... parts) {
        StringBuilder builder = new StringBuilder();
        // At least one part is required; with none, parts.length - 1 is -1, so the index on the
        // next line throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parts.length - 1; i++) builder.append(parts[i]);
        return builder.append(n).append(parts[parts.length - 1]);
    }

    /**
     * Appends the throwable's message to text already built; a null message appends "null".
     */
    public static String appendMessage(Throwable e, StringBuilder builder) {
        return builder.append(e.getMessage()).toString();
    }

    /**
     * For example, n=5, prefix "took ", suffix " ms" goes through numbered and gives "took 5 ms".
     */
    public static String between(long n, String prefix, String suffix) {
        return numbered(n, prefix, suffix).toString();
    }

    public static StringBuilder builderOf(Object... parts) {
        return chain(parts);
    }

    public static String concat(Object... parts) {
        return chain(parts).toString();
    }

    public static String concat3(Object first, Object second, Object third) {
        return chain(first, second, third).toString();
    }

    public static String concatObject(String prefix, Object value) {
        return prefix + value;
    }

    public static String concatParts(Object... parts) {
        return chain(parts).toString();
    }

    public static String formatAll(Object... parts) {
        return chain(parts).toString();
    }

    public static String formatCount(long n, String prefix, String suffix) {
        return numbered(n, prefix, suffix).toString();
    }

    /** first a, then b: "index: 3, size: 2". */
    public static String formatPair(String first, String second, long a, long b) {
        return first + a + second + b;
    }

    /**
     * Returns an open builder; a single part puts the number first, for example n=2 with "x" gives
     * "2x".
     */
    public static StringBuilder formatToBuilder(long n, String... parts) {
        return numbered(n, parts);
    }

    public static StringBuilder newBuilder(Object... parts) {
        return chain(parts);
    }

    public static StringBuilder startBuilder(Object... parts) {
        return chain(parts);
    }

    public static StringBuilder startBuilder(long n, String... parts) {
        return numbered(n, parts);
    }

    public static String surround(long n, String prefix, String suffix) {
        return numbered(n, prefix, suffix).toString();
    }

    public static String twoValues(String first, String second, long a, long b) {
        return first + a + second + b;
    }

    public static String withCount(long n, String prefix, String suffix) {
        return numbered(n, prefix, suffix).toString();
    }

    /**
     * Gives the same result as appendMessage.
     */
    public static String withMessage(Throwable e, StringBuilder builder) {
        return builder.append(e.getMessage()).toString();
    }

    public static String wrap(long n, String prefix, String suffix) {
        return numbered(n, prefix, suffix).toString();
    }

    /** The ordinal of an enum value passed as a number: values are ordinal + 1, 0 standing for none. */
    public static int ordinalOf(int value) {
        // For example, value 3 gives ordinal 2, and value 0 (none) gives -1, which callers must
        // treat as no value.
        return value - 1;
    }
}
