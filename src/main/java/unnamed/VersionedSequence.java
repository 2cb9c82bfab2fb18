/*
 * ASN.1 structure made of a required Version followed by an optional NameList carried under tag 0.
 * getInstance decodes it from a sequence, and toASN1Primitive rebuilds that layout.
 */
package unnamed;

public final class VersionedSequence extends ASN1Encodable {

    public Version version;
    public NameList names;


    /**
     * Reuses an existing instance, passes null through, and otherwise reads element 0 as the
     * version. A second element, when present, is parsed as a tagged object with the flag true and
     * becomes names; any further elements are ignored.
     */
    public static VersionedSequence getInstance(ASN1Encodable obj) {
        if (obj instanceof VersionedSequence) {
            return (VersionedSequence) obj;
        } else if (obj != null) {
            Asn1Object seq = Asn1Object.getInstance(obj);
            VersionedSequence inst = new VersionedSequence();
            inst.version = Version.getInstance(seq.getObjectAt(0));
            if (seq.size() > 1) {
                Asn1Element element = (Asn1Element) seq.getObjectAt(1);
                TaggedType asn1Tagged = (TaggedType) TaggedType.PARSER.parse(element, true);
                inst.names = NameList.getInstance(asn1Tagged);
            }

            return inst;
        } else {
            return null;
        }
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        Asn1Tagged vec = new Asn1Tagged(2);
        vec.add(this.version);
        // names is written only when set, matching the optional second element on decode, so a
        // version-only sequence round-trips without a tag.
        if (this.names != null) {
            vec.add(new DerTagged(true, 0, this.names));
        }

        DerSequence ret = new DerSequence(vec);
        ret.cachedLength = -1;
        return ret;
    }
}
