/*
 * Models an ASN.1 sequence of an algorithm identifier, a hash algorithm identifier and a signature
 * byte string. One constructor builds it from values, the other parses a three-element sequence
 * whose third element is either an octet string or another byte-string form. toASN1Primitive
 * writes the three parts back in the same order, the bytes always as TaggedBytes.
 */
package unnamed;

public final class TaggedSequence
        extends Asn1Encodable {
    public final AlgorithmIdentifier algorithm;
    public final HashAlgorithmIdentifier hashAlgorithm;
    public final byte[] signature;

    public TaggedSequence(Algorithm algorithm, HashAlgorithmIdentifier hash, byte[] expectedXdr) {
        this.algorithm = new AlgorithmIdentifier(algorithm);
        hashAlgorithm = hash;
        signature = SpinnerUtils.copyList(expectedXdr);
    }

    public TaggedSequence(Asn1Object actual) {
        // A sequence that does not have exactly three elements is rejected through Logger2.fail.
        if (actual.size() != 3) {
            Logger2.fail("unknown sequence");
            throw null;
        }
        algorithm = AlgorithmIdentifier.of(actual.getObjectAt(0));
        hashAlgorithm = HashAlgorithmIdentifier.of(actual.getObjectAt(1));
        boolean octets = actual.getObjectAt(2) instanceof OctetStringValue;
        Asn1Element element = actual.getObjectAt(2);
        if (octets) {
            // The octet string form returns here; any other third element is read through
            // ByteStringValue.
            signature = OctetStringValue.of(element).getBytes();
            return;
        }
        signature = ByteStringValue.of(element).bytes;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        Asn1Tagged items = new Asn1Tagged((byte) 0, 1);
        items.add(algorithm);
        items.add(hashAlgorithm);
        items.add(new TaggedBytes(signature, 0));
        DerSequence sequence = new DerSequence(items);
        sequence.cachedLength = -1;
        return sequence;
    }
}
