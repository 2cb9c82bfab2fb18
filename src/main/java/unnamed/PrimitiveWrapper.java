/*
 * Encodable whose ASN.1 primitive form is whatever Asn1Value is currently stored in its mutable
 * value field.
 */
package unnamed;

public final class PrimitiveWrapper extends EncodableObject {
    public Asn1Value value;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        return this.value;
    }
}
