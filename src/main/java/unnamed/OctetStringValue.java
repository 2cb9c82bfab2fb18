/*
 * Primitive holding a byte array, which is kept without copying, so later changes to the caller's
 * array change this value. It is written through MultiWrapper.writeTagged with 27, and both
 * encodeString and toString render it as hex.
 */
package unnamed;

import java.util.Arrays;

public final class OctetStringValue extends Asn1Primitive implements StringPrimitive {

    public final byte[] bytes;

    public OctetStringValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public static final Asn1Tag TAG = new Asn1Tag(OctetStringValue.class, 0b00101);

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final boolean equalsValue(Asn1Primitive value) {
        // Equal only to another OctetStringValue whose bytes match element by element.
        if (!(value instanceof OctetStringValue)) return false;
        var that = (OctetStringValue) value;
        return Arrays.equals(this.bytes, that.bytes);
    }

    @Override
    public final void encodeTo(MultiWrapper w, boolean explicit) {
        w.writeTagged(27, bytes, explicit);
    }

    @Override
    public final int encodedLength(boolean explicit) {
        // The length depends only on the byte count and the explicit flag.
        return MultiWrapper.lengthWithTag(bytes.length, explicit);
    }

    @Override
    public final String encodeString() {
        return Hex.toHex(bytes);
    }

    @Override
    public final int hashCode() {
        return CloseUtils.hashBytes(bytes);
    }

    @Override
    public final String toString() {
        return Hex.toHex(bytes);
    }
}
