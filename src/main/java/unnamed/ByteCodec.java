package unnamed;

/** Key material written as hex text; an empty text is no bytes. */
public final class ByteCodec {
    private ByteCodec() {
    }

    public static byte[] decode(String hex) {
        byte[] bytes = BluetoothAddressStore.decodeHex(hex.length() / 2, hex);
        return bytes != null ? bytes : new byte[0];
    }
}
