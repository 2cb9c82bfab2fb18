/*
 * Asn1OutputWriter that serves as its own sub-writer and encodes each element in plain form,
 * passing true to encode.
 */
package unnamed;

public final class yi extends Asn1OutputWriter {

    public yi(int i, Object obj) {
        super(i, obj);
    }

    @Override
    public final yi subWriter() {
        return this;
    }

    @Override
    public final void writeElements(Encodable[] elements) {
        int length = elements.length;
        // Elements are written in array order, and each Encodable is first turned into its ASN.1
        // primitive.
        for (int i = 0; i < length; i++) {
            elements[i].toASN1Primitive().toPlainForm().encode(this, true);
        }
    }

    @Override
    public final void writePrimitive(Asn1Primitive primitive) {
        primitive.toPlainForm().encode(this, true);
    }

    @Override
    public final void writePrimitives(Asn1Primitive[] primitives) {
        for (Asn1Primitive primitive : primitives) {
            primitive.toPlainForm().encode(this, true);
        }
    }

}
