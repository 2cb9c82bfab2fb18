/*
 * Represents a sequence of ASN.1 elements held in the inherited elements array, written under tag
 * 48, the ASN.1 SEQUENCE tag 0x30. Its length is a fixed header size plus each element's tagged
 * length, its canonical form comes from its DER form, and the conversions rewrap the same elements
 * as other sequence or byte-string types.
 */
package unnamed;

public final class AsnSequence extends Asn1Object {
    @Override
    public final void encode(MultiWrapper out, boolean withTag) {
        out.writeSequence(withTag, 48, elements);
    }

    @Override
    public final int encodedLength(boolean withTag) {
        int length = withTag ? 4 : 3;
        for (int index = 0; index < elements.length; index++) {
            length += elements[index].toASN1Primitive().encodedLength(true);
        }
        return length;
    }

    @Override
    public final Asn1Primitive toDLObject() {
        return new DlSequence(this.toArray());
    }

    @Override
    public final Asn1Canonical getCanonical() {
        Asn1Object derObject = (Asn1Object)this.toDerObject();
        return derObject.getCanonical();
    }

    @Override
    public final Asn1Encodable toConstructed() {
        Asn1Encodable[] parts = this.toPartArray();
        byte[] joined = ChunkedByteString.concatenate(parts);
        return new ChunkedByteString(joined, parts);
    }

    @Override
    public final KeyAttributes toASN1Object() {
        return new DerSequence2(false, elements);
    }

    public AsnSequence() {
    }

    public AsnSequence(Asn1Tagged input) {
        super(input);
    }

    public AsnSequence(Asn1InputStream input) {
        super(input);
    }
}
