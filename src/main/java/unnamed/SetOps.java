package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SetOps {
    private SetOps() {
    }

    /** The elements of both sets, first's order first. */
    public static <T> LinkedHashSet<T> union(Set<? extends T> first, Set<? extends T> second) {
        LinkedHashSet<T> union = new LinkedHashSet<>(first);
        union.addAll(second);
        return union;
    }
}
