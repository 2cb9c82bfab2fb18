/*
 * Adds key, nonce and tag byte arrays to the EncodableHolder state.
 */
package unnamed;

public final class ByteKeyData extends EncodableHolder {
    public byte[] keyBytes;
    public byte[] nonceBytes;
    public byte[] tagBytes;

    public ByteKeyData(Object handler, boolean fromStore) {
        super(handler, fromStore);
    }
}
