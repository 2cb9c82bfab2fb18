package unnamed;

import java.util.Arrays;

/** Static array helpers shared across the app. */
public final class ArrayOps {
    private ArrayOps() {
    }

    /** A new array holding first followed by second. */
    public static int[] plus(int[] first, int[] second) {
        int[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }
}
