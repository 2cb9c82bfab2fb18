/*
 * Wraps a key-usage bit string as an ASN.1 encodable, and toASN1Primitive returns that bit string
 * as it is.
 */
package unnamed;

public final class KeyUsageExtension extends EncodableObject {
    public BitStringPrimitive usage;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        return this.usage;
    }

    @Override
    public final String toString() {
        byte[] bytes = this.usage.getBytes();
        if (bytes.length == 1) {
            return "KeyUsage: 0x" + Integer.toHexString(bytes[0] & 255);
        }
        // Only the first two bytes count, with bytes[1] as the high byte, so {0x80, 0x01} prints
        // 0x180.
        return "KeyUsage: 0x" + Integer.toHexString(((bytes[1] & 255) << 8) | (bytes[0] & 255));
    }
}
