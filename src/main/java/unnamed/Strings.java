/*
 * Builds strings by plain concatenation: every method taking a long puts the number between prefix
 * and suffix, and join appends each part in order through one StringBuilder.
 */
package unnamed;

/** String building helpers: a number goes before the last text part. */
public final class Strings {
    private Strings() {}

    public static StringBuilder builderOf(Object... parts) {
        StringBuilder builder = new StringBuilder();
        // Each part goes through StringBuilder.append(Object), so a null part becomes "null" and
        // no parts give an empty builder.
        for (Object part : parts) builder.append(part);
        return builder;
    }

    public static String concat(long n, String prefix, String suffix) {
        // Argument order is not output order: concat(3, "a", "b") gives "a3b".
        return prefix + n + suffix;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatWithInt(long n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // The compared region starts suffix.length() before the end; when suffix is longer than
        // text that offset is negative and regionMatches returns false instead of throwing.
        return text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String format(long n, String prefix, String suffix) {
        return prefix + n + suffix;
    }

    public static String join(Object... parts) {
        return builderOf(parts).toString();
    }

    public static String surround(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** The branch index of a switch over an enum: its position. */
    public static int toIndex(Enum<?> value) {
        return value.ordinal();
    }

    public static String wrapInt(long n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
