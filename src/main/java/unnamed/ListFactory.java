package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/** Lists of several outputs. */
public final class ListFactory {
    private ListFactory() {
    }

    /** A new list with the values in order. */
    public static ArrayList listOf(Object[] values) {
        return new ArrayList(Arrays.asList(values));
    }
}
