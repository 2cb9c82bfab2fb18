/*
 * Holds the standard Base64 alphabet in the public ALPHABET field, converted to bytes by
 * ArDeviceHelper.utf8Bytes when the class initializes.
 */
package unnamed;

public abstract class Base64 {
    public static final byte[] ALPHABET;

    static {
        Defaults defaults = Defaults.DEFAULT;
        byte[] bytes2 =
            ArDeviceHelper.utf8Bytes("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ALPHABET = bytes2;

        ArDeviceHelper.utf8Bytes("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
