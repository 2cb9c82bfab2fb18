package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List building for the speaker session. */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    /** The non-null elements in order. */
    public static List listOf(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object element : elements) {
            if (element != null) {
                list.add(element);
            }
        }
        return list;
    }

    /** The required flags as a fixed list. */
    public static List require(Object[] flags) {
        return Arrays.asList(flags);
    }

    /** A modifiable list of the elements in order. */
    public static List toList(Object[] elements) {
        return new ArrayList(Arrays.asList(elements));
    }
}
