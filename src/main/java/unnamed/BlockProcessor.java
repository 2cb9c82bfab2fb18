/*
 * Declares one operation that takes an offset, a length and a byte array and returns an int, on
 * top of ByteLengthProvider.
 */
package unnamed;

public interface BlockProcessor extends ByteLengthProvider {
    int transform(int offset, int length, byte[] data);
}
