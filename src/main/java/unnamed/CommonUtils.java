package unnamed;

import java.util.Objects;

/** Small equality and text helpers. */
public final class CommonUtils {
    private CommonUtils() {}

    /** Null-safe equals: two nulls are equal. */
    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** prefix + n. */
    public static String prefixNumber(long n, String prefix) {
        return prefix + n;
    }
}
