/*
 * Adds the version, then nonce, salt and mac as tagged octet strings, then the extension if
 * present, in that fixed order to a tagged container, and wraps that container in a DerSequence.
 */
package unnamed;

/**
 * ASN.1 序列：版本号、三个八位组串以及可选的扩展。
 */
public final class DataSequence extends EncodableObject {

    public int version;

    public byte[] nonce;

    public byte[] salt;

    public byte[] mac;

    public OctetStringHolder extension;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged asn1EncodableVector = new Asn1Tagged((byte) 0, 1);
        asn1EncodableVector.add(new Asn1Integer(version));
        asn1EncodableVector.add(new TaggedOctets(nonce, 0));
        asn1EncodableVector.add(new TaggedOctets(salt, 0));
        asn1EncodableVector.add(new TaggedOctets(mac, 0));
        OctetStringHolder extension = this.extension;
        if (extension != null) {
            // A new holder is built from the stored extension's octets instead of adding the
            // stored holder itself; with a null extension the sequence just ends after mac.
            asn1EncodableVector.add(new OctetStringHolder(extension.octets));
        }
        DerSequence sequence = new DerSequence(asn1EncodableVector);
        sequence.encodedLength = -1;
        return sequence;
    }
}
