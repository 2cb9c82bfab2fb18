package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Shared static helpers. */
public final class ArrayHashUtils {
    private ArrayHashUtils() {}

    /** The JSON key of pointer i's value: name followed by the index, e.g. "y0". */
    public static String indexedKey(int i, String name) {
        return name + i;
    }

    /** One step of a data-class hash: (acc + Arrays.hashCode(values)) * m. */
    public static int addHash(float[] values, int acc, int m) {
        return (acc + Arrays.hashCode(values)) * m;
    }

    public static int hashInto(float[] values, int acc, int m) {
        return (acc + Arrays.hashCode(values)) * m;
    }

    /** One step of a data-class hash: (acc + hash of value, 0 for null) * m. */
    public static int combineHash(Object value, int acc, int m) {
        return (acc + (value == null ? 0 : value.hashCode())) * m;
    }

    /** builder + value + tail, the last step of a data-class toString. */
    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendAndClose(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendCount(StringBuilder builder, long n, String tail) {
        return builder.append(n).append(tail).toString();
    }

    public static String appendIntAndClose(StringBuilder builder, long n, String tail) {
        return builder.append(n).append(tail).toString();
    }

    public static String appendTail(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendTo(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendSuffix(String text, String suffix) {
        return text + suffix;
    }

    public static String concat(String text, String suffix) {
        return text + suffix;
    }

    /** prefix + n, for messages that end with a number. */
    public static String concatInt(long n, String prefix) {
        return prefix + n;
    }

    public static String describe(long n, String prefix) {
        return prefix + n;
    }

    public static String format(long n, String prefix) {
        return prefix + n;
    }

    public static String labelFor(long n, String prefix) {
        return prefix + n;
    }

    public static String numbered(long n, String prefix) {
        return prefix + n;
    }

    public static String withNumber(long n, String prefix) {
        return prefix + n;
    }

    /** A read-only list of the elements. */
    public static <T> List<T> listOf(T[] values) {
        return Collections.unmodifiableList(Arrays.asList(values));
    }

    public static <T> List<T> mutableListOf(T... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** builder + text + tail, the last step of a toString. */
    public static String concat(StringBuilder builder, String text, String tail) {
        return builder.append(text).append(tail).toString();
    }

    /**
     * DeviceSession's default field of view, for sessions that have no panel profile of their own:
     * none is known (VitureV2Device's own answer falls back to null too).
     */
    public static Capabilities capabilitiesOf(DeviceSession session) {
        return null;
    }
}
