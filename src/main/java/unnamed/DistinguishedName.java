/*
 * Parses an X.500 name string with Bouncy Castle's X500Name and wraps each relative distinguished
 * name as an encoded value. That array goes to the base object, and every encoding and conversion
 * then builds a DerSequence over those elements and delegates to it.
 */
package unnamed;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

/** An X.500 name such as "CN=receiver": a SEQUENCE of relative distinguished names. */
public final class DistinguishedName extends Asn1Object {
    public DistinguishedName(String name) {
        super(rdns(new X500Name(name)));
    }

    private static Asn1InputStream[] rdns(X500Name name) {
        RDN[] rdns = name.getRDNs();
        Asn1InputStream[] elements = new Asn1InputStream[rdns.length];
        for (int i = 0; i < rdns.length; i++) elements[i] = new EncodedValue(rdns[i]);
        return elements;
    }

    /**
     * A new sequence is built on each call, so nothing encoded is cached between encode,
     * encodedLength and the conversions.
     */
    private DerSequence sequence() {
        return new DerSequence(elements, 0);
    }

    @Override
    public void encode(MultiWrapper out, boolean withTag) {
        sequence().encode(out, withTag);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return sequence().encodedLength(withTag);
    }

    @Override
    public Asn1Primitive toDlPrimitive() {
        // The object is already its own definite-length form, so no conversion takes place.
        return this;
    }

    @Override
    public BitStringObject toBitString() {
        return sequence().toBitString();
    }

    @Override
    public Asn1Canonical toAsn1Sequence() {
        return sequence().toAsn1Sequence();
    }

    @Override
    public Asn1Encodable toAsn1Stream() {
        return sequence().toAsn1Stream();
    }

    @Override
    public KeyAttributes toAsn1Iterator() {
        return sequence().toAsn1Iterator();
    }
}
