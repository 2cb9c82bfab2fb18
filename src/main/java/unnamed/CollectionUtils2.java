package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Small collection helpers. */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    /** The first n elements in iteration order, as a new list. */
    public static <T> List<T> take(Collection<T> values, int n) {
        ArrayList<T> result = new ArrayList<>(Math.min(n, values.size()));
        for (T value : values) {
            if (result.size() >= n) break;
            result.add(value);
        }
        return result;
    }

    /** The bytes of the list, in order. */
    public static byte[] toByteArray(List<Byte> values) {
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i);
        }
        return bytes;
    }

    /** A new list with the values in iteration order. */
    public static <T> List<T> toList(java.util.Collection<T> values) {
        return new java.util.ArrayList<>(values);
    }
}
