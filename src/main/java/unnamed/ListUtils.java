package unnamed;

import java.util.Arrays;
import java.util.List;

/** Fixed lists. */
public final class ListUtils {
    private ListUtils() {
    }

    /** The elements as a list; null elements stay. */
    public static List listOf(Object[] values) {
        return Arrays.asList(values);
    }

    /** An indexed walk counted past Integer.MAX_VALUE. */
    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static <T> List<T> asList(T[] values) {
        return Arrays.asList(values);
    }
}
