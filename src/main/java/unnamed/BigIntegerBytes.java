/*
 * Returns the value's two's-complement bytes at exactly length bytes, cutting leading bytes or
 * zero-padding on the left.
 */
package unnamed;

import java.math.BigInteger;

public final class BigIntegerBytes {
    public static byte[] toFixedLengthBytes(int length, BigInteger bigInteger) {
        byte[] bytes = bigInteger.toByteArray();
        // 255 gives {0x00, 0xFF}: length 1 keeps {0xFF}, and length 3 gives {0x00, 0x00, 0xFF}.
        if (length < bytes.length) {
            byte[] result = new byte[length];
            System.arraycopy(bytes, bytes.length - length, result, 0, length);
            return result;
        }
        if (length > bytes.length) {
            byte[] result = new byte[length];
            System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
            return result;
        }
        return bytes;
    }
}
