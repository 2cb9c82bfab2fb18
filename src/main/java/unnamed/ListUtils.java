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
}
