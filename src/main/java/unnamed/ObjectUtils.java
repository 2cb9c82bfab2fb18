/*
 * Delegates to Objects.equals: two nulls are equal; exactly one null is unequal.
 */
package unnamed;

import java.util.Objects;

/** Null-safe equality. */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
