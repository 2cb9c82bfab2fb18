/*
 * Decodes a Base64 string into a byte array using the shared decoder, and rethrows any failure as
 * a DecodeException that carries a prefixed message and the cause.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public abstract class Base64Util {
    public static final Base64Decoder decoder = new Base64Decoder(0);

    public static byte[] decode(String str) {
        // Initial capacity is length / 4 * 3, so 16 characters reserve 12 bytes.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((str.length() / 4) * 3);
        try {
            decoder.decode(str, byteArrayOutputStream);
        } catch (Exception exception) {
            throw new DecodeException(ExceptionText.appendMessage(exception, new StringBuilder("unable to decode base64 string: ")), exception, 1);
        }
        return byteArrayOutputStream.toByteArray();
    }
}
