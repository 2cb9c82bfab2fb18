package unnamed;

import java.util.Arrays;

/** One step of a data-class hash over an array field. */
public final class HashCombiner {
    private HashCombiner() {}

    /** (acc + Arrays.hashCode(values)) * m. */
    public static int combine(float[] values, int acc, int m) {
        return (acc + Arrays.hashCode(values)) * m;
    }
}
