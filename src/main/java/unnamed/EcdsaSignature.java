/*
 * Holds a signature as two byte arrays, r and s, and converts it to and from a DER sequence made
 * of version 0 followed by two octet strings.
 */
package unnamed;

public final class EcdsaSignature extends EncodableObject {
    public final byte[] signatureR;
    public final byte[] signatureS;

    public EcdsaSignature(byte[] r, byte[] s) {
        this.signatureR = CloseUtils.copyOf(r);
        this.signatureS = CloseUtils.copyOf(s);
    }

    /**
     * Requires element 0 to be the integer 0 and reads r and s from elements 1 and 2; any other
     * version is logged and rejected with a NullPointerException.
     */
    public EcdsaSignature(Asn1Object asn1Sequence) {
        if (!Asn1Integer.getInstance(asn1Sequence.getObjectAt(0)).hasValue(0)) {
            Logger2.error("unknown version of sequence");
            throw null;
        }
        this.signatureR = CloseUtils.copyOf(Asn1Encodable.getInstance(asn1Sequence.getObjectAt(1)).value);
        this.signatureS = CloseUtils.copyOf(Asn1Encodable.getInstance(asn1Sequence.getObjectAt(2)).value);
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        // Builds the same three-element layout that the sequence constructor reads, so a round
        // trip keeps r and s; cachedLength is reset to -1 on the new sequence.
        Asn1Tagged v = new Asn1Tagged((byte) 0, 1);
        v.add(new Asn1Integer(0L));
        v.add(new DerOctetString(this.signatureR, 0));
        v.add(new DerOctetString(this.signatureS, 0));
        DerSequence derSequence = new DerSequence(v);
        derSequence.cachedLength = -1;
        return derSequence;
    }
}
