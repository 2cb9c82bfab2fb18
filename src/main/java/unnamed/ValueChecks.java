package unnamed;

import java.util.Objects;

public final class ValueChecks {
    private ValueChecks() {
    }

    /** Null-safe equality. */
    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }
}
