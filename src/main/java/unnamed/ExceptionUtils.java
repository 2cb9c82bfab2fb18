package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List building for the speaker session. */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    /** A modifiable list of the elements in order. */
    public static List toList(Object[] elements) {
        return new ArrayList(Arrays.asList(elements));
    }
}
