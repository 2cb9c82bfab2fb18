package unnamed;

/** The ASN.1 writer for DER: every value is written in its DER form. */
public final class DerEncoder extends MultiWrapper {

    public DerEncoder(int i, Object obj) {
        super(i, obj);
    }

    @Override
    public final DerEncoder createEncoder() {
        return this;
    }

    @Override
    public final void writeAsn1Array(Asn1InputStream[] elements) {
        int length = elements.length;
        for (int i = 0; i < length; i++) {
            // Each element is converted to its DER form before encoding, the same as in the two
            // methods below.
            elements[i].toASN1Primitive().toDerPrimitive().encode(this, true);
        }
    }

    @Override
    public final void writeObject(Asn1Primitive primitive) {
        primitive.toDerPrimitive().encode(this, true);
    }

    @Override
    public final void writeObjects(Asn1Primitive[] primitives) {
        for (Asn1Primitive primitive : primitives) {
            primitive.toDerPrimitive().encode(this, true);
        }
    }

}
