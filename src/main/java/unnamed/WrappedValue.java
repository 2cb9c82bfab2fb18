/*
 * ASN.1 primitive wrapping one OctetStringValue2, with TAG pairing this class with tag 0x0C.
 * Equality and encoded length defer to the wrapped value, and the hash is the bitwise complement
 * of the contents' byte hash. Encoding writes tag 0x07 only when withTag is set, then writes the
 * contents under 0x19. Both conversions return this object.
 */
package unnamed;

public final class WrappedValue extends Asn1Primitive {
    public static final Asn1Tag TAG = new Asn1Tag(WrappedValue.class, 0x0C);

    public final OctetStringValue2 value;


    public WrappedValue(OctetStringValue2 value) {
        this.value = value;
    }

    @Override
    public final boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof WrappedValue)) {
            return false;
        }
        WrappedValue wv = (WrappedValue) other;

        return value.asn1Equals(wv.value);
    }

    @Override
    public final void encodeTo(MultiWrapper out, boolean withTag) {
        out.writeTagIfSet(0x07, withTag);
        out.writeTagged(0x19, value.contents, false);
    }

    @Override
    public final boolean isConstructed() {
        return false;
    }

    @Override
    public final int hashCode() {
        return ~ArrayUtil.hashBytes(value.contents);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        return value.encodedLength(withTag);
    }

    @Override
    public final Asn1Primitive toDer() {
        return this;
    }

    @Override
    public final Asn1Primitive toDLObject() {
        return this;
    }

}
