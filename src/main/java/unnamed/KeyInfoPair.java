/*
 * ASN.1 encodable pair whose primitive form is a definite-length SEQUENCE of first followed by
 * second, with its cached length set to -1.
 */
package unnamed;

public final class KeyInfoPair extends EncodableObject {
    public KeyInfoType first;
    public KeyAttributes second;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        EncodableVector vector = new EncodableVector(2);
        vector.add(this.first);
        vector.add(this.second);
        DefiniteSequence sequence = new DefiniteSequence(vector);
        sequence.cachedLength = -1;
        return sequence;
    }
}
