/*
 * Joins parts into finished log strings by concatenation.
 */
package unnamed;

/** String joining for log lines. */
public final class StringJoin {
    private StringJoin() {
    }

    /**
     * Each part is appended through its string value, so null prints "null"; a call with no parts
     * returns an empty string.
     */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String join3(String a, String b, String c) {
        return a + b + c;
    }

    /** prefix + n + suffix. */
    public static String surround(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
