/*
 * Copies another bit string's bytes and pad bits; toString prints its integer value in
 * hexadecimal.
 */
package unnamed;

public final class NetscapeCertTypeExtension extends BitStringValue {
    public NetscapeCertTypeExtension(BitStringBase extension) {
        super(extension.getBytes(), extension.getPadBits());
    }

    @Override
    public final String toString() {
        return "NetscapeCertType: 0x" + Integer.toHexString(intValue());
    }
}
