package unnamed;

import java.util.ArrayList;

/** Lists of several outputs. */
public final class ListFactory {
    private ListFactory() {
    }

    /** A new list with the non-null values in order (callers pass an optional first event). */
    public static ArrayList listOf(Object[] values) {
        ArrayList list = new ArrayList(values.length);
        for (Object value : values) {
            if (value != null) {
                list.add(value);
            }
        }
        return list;
    }
}
