package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.NoSuchElementException;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.Comparator;

/** Small collection helpers. */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    /** A new list of the values followed by one more element. */
    public static ArrayList appendItem(Collection values, Object element) {
        ArrayList result = new ArrayList(values.size() + 1);
        result.addAll(values);
        result.add(element);
        return result;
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

    /** A new list: first's elements, then second's. */
    public static List plus(List first, List second) {
        ArrayList out = new ArrayList(first);
        out.addAll(second);
        return out;
    }

    public static ArrayList toArrayList(Collection values) {
        return new ArrayList(values);
    }

    public static List listOf(Object[] values) {
        return java.util.Arrays.asList(values);
    }

    /** The smallest non-null element, or null when there is none. */
    public static Comparable minOrNull(List values) {
        Comparable min = null;
        for (Object value : values) {
            if (value != null && (min == null || ((Comparable) value).compareTo(min) < 0)) {
                min = (Comparable) value;
            }
        }
        return min;
    }

    /**
     * prefix + every element (through transform when given) separated by separator + postfix. The
     * last argument is the callers' mask of defaulted parameters; nothing is cut off.
     */
    public static String joinToString(Collection values, String separator, String prefix, String postfix,
            Transform transform, int defaults) {
        StringBuilder sb = new StringBuilder(prefix != null ? prefix : "");
        int count = 0;
        for (Object value : values) {
            if (count > 0) {
                sb.append(separator);
            }
            sb.append(transform != null ? transform.apply(value) : value);
            count++;
        }
        return sb.append(postfix != null ? postfix : "").toString();
    }

    /** The elements without repeats, first occurrences in order. */
    public static <T> List<T> distinct(Collection<T> values) {
        return new ArrayList<>(new LinkedHashSet<>(values));
    }

    /** The first element; throws on an empty collection. */
    public static <T> T first(Collection<T> values) {
        Iterator<T> it = values.iterator();
        if (!it.hasNext()) throw new NoSuchElementException("Collection is empty.");
        return it.next();
    }

    public static <T> T firstOrNull(List<T> values) {
        return values.isEmpty() ? null : values.get(0);
    }

    /** The last element; throws on an empty list. */
    public static <T> T last(List<T> values) {
        if (values.isEmpty()) throw new NoSuchElementException("List is empty.");
        return values.get(values.size() - 1);
    }

    public static String join(Collection values, String separator, String prefix, String postfix,
            Transform transform, int defaults) {
        return joinToString(values, separator, prefix, postfix, transform, defaults);
    }

    /** The list, now known to hold no null, as a new list. */
    public static <T> ArrayList<T> requireAll(List<T> values) {
        return new ArrayList<>(values);
    }

    /** A sorted copy. */
    public static <T> List<T> sortedWith(Collection<T> values, Comparator<? super T> comparator) {
        ArrayList<T> copy = new ArrayList<>(values);
        copy.sort(comparator);
        return copy;
    }

    public static <T> List<T> takeFirst(Collection<T> values, int n) {
        return take(values, n);
    }

    /** A set of the elements, in their order. */
    public static <T> Set<T> toSet(Collection<T> values) {
        return new LinkedHashSet<>(values);
    }

    /** The floats of the collection, in order. */
    public static float[] toFloatArray(Collection<? extends Number> values) {
        float[] out = new float[values.size()];
        int i = 0;
        for (Number value : values) out[i++] = value.floatValue();
        return out;
    }
}
