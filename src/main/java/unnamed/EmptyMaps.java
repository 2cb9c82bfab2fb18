package unnamed;

import java.util.Collections;
import java.util.Map;

public final class EmptyMaps {
    private EmptyMaps() {
    }

    /** The one shared immutable empty map. */
    @SuppressWarnings("rawtypes")
    public static final Map INSTANCE = Collections.emptyMap();
}
