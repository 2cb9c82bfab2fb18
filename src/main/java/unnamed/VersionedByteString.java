/*
 * Pairs a byte array with an integer version and converts it to and from an ASN.1 sequence of an
 * octet string followed by an optional integer. The version is written only when it is not 12, and
 * a one-element sequence reads back as version 12.
 */
package unnamed;

public final class VersionedByteString extends EncodableObject {
    public byte[] data;
    public int version;

    public VersionedByteString(byte[] array, int major) {
        this.data = CloseUtils.cloneBytes(array);
        this.version = major;
    }

    /**
     * Returns an existing instance as it is, null for null, and otherwise reads the object as a
     * sequence whose first element is the octet string.
     */
    public static VersionedByteString fromObject(Object object) {
        if (object instanceof VersionedByteString) {
            return (VersionedByteString) object;
        } else if (object != null) {
            Asn1Object sequence = Asn1Object.from(object);
            VersionedByteString versionedByteString = new VersionedByteString();
            versionedByteString.data = OctetStringNode.from(sequence.elementAt(0)).bytes;
            // 12 is the default and is left out of the encoding
            versionedByteString.version = sequence.size() == 2 ? IntegerNode.from(sequence.elementAt(1)).intValue() : 12;
            return versionedByteString;
        } else {
            return null;
        }
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged asn1EncodableVector = new Asn1Tagged(2);
        asn1EncodableVector.add(new DerOctets(data, 0));
        // Mirrors the default in fromObject, so version 12 encodes as a one-element sequence and
        // decodes back to 12.
        if (version != 12) {
            asn1EncodableVector.add(new IntegerNode(version));
        }
        DerSequence sequence = new DerSequence(asn1EncodableVector);
        sequence.cachedLength = -1;
        return sequence;
    }

    /**
     * Used by fromObject, which sets data and version after construction.
     */
    public VersionedByteString() {
    }
}
