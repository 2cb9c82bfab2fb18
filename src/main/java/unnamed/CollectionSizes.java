/*
 * Gives a list capacity hint from an iterable. Every public method forwards to
 * collectionSizeOrDefault, so all of them return the same result.
 */
package unnamed;

import java.util.Collection;

/** Capacity hints for lists built from another iterable: its size when known, else the default. */
public final class CollectionSizes {
    private CollectionSizes() {}

    public static int collectionSizeOrDefault(Iterable<?> values, int fallback) {
        // A plain Iterable can only be measured by walking it, so the caller's fallback is used.
        // For example, a List of 3 gives 3, while a bare Iterable gives the fallback.
        return values instanceof Collection ? ((Collection<?>) values).size() : fallback;
    }

    public static int boundedSize(Iterable<?> values, int fallback) {
        return collectionSizeOrDefault(values, fallback);
    }

    public static int capacity(Iterable<?> values, int fallback) {
        return collectionSizeOrDefault(values, fallback);
    }

    public static int sizeHint(Iterable<?> values, int fallback) {
        return collectionSizeOrDefault(values, fallback);
    }

    public static int sizeOrDefault(Iterable<?> values, int fallback) {
        return collectionSizeOrDefault(values, fallback);
    }
}
