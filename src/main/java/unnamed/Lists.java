/*
 * Holds one shared empty list, EMPTY, for callers to reuse.
 */
package unnamed;

import java.util.List;

/** Shared lists. */
public final class Lists {
    public static final List EMPTY = EmptyCollections.INSTANCE;

    private Lists() {
    }
}
