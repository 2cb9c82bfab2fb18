package unnamed;

/** Array copy in the argument order of its callers. */
public final class ArrayUtils {
    private ArrayUtils() {}

    /** Copies source[start, end) into destination at destinationOffset. */
    public static byte[] copyInto(byte[] source, int destinationOffset, int start, byte[] destination, int end) {
        System.arraycopy(source, start, destination, destinationOffset, end - start);
        return destination;
    }
}
