package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How the spatial renderer buffers the glasses output: AUTO picks single-buffer for XREAL models,
 * INTERLEAVED forces it, SHARED turns it off. Parsed by name from the launcher's extra.
 */
public enum SpatialBufferMode {
    AUTO,
    INTERLEAVED,
    SHARED;

    public static final SpatialBufferMode DEFAULT = AUTO;
    public static final List entryList = Collections.unmodifiableList(Arrays.asList(values()));
}
