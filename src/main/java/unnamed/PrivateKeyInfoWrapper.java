package unnamed;

/**
 * Pairs a key type with octet-string bytes and encodes them as a two-element DER sequence. The
 * octets come first and the key type second. The byte constructor wraps the array returned by
 * CloseUtils.cloneBytes. The no-argument constructor leaves both fields null.
 */
public final class PrivateKeyInfoWrapper extends EncodableObject {
    public KeyInfoType keyType;
    public Asn1Encodable octets;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged asn1Tagged = new Asn1Tagged(2);
        asn1Tagged.add(this.octets);
        asn1Tagged.add(this.keyType);
        DerSequence sequence = new DerSequence(asn1Tagged);
        sequence.encodedLength = -1;
        return sequence;
    }

    public PrivateKeyInfoWrapper(KeyInfoType keyType, byte[] bytes) {
        this.octets = new OctetStringValue(CloseUtils.cloneBytes(bytes));
        this.keyType = keyType;
    }

    public PrivateKeyInfoWrapper() {
    }
}
