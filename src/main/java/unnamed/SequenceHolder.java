/*
 * Thin wrapper around a KeyAttributes sequence whose elements are read as VersionedPayload values;
 * it encodes to the wrapped sequence itself.
 */
package unnamed;

public final class SequenceHolder extends ASN1Encodable {

    public KeyAttributes items;


    /**
     * An existing SequenceHolder is returned as-is and null stays null. Anything else is converted
     * by KeyAttributes.getInstance and wrapped in a new holder.
     */
    public static SequenceHolder getInstance(Asn1InputStream obj) {
        if (obj instanceof SequenceHolder) {
            return (SequenceHolder) obj;
        } else if (obj != null) {
            KeyAttributes seq = KeyAttributes.getInstance(obj);
            SequenceHolder inst = new SequenceHolder();
            inst.items = seq;
            return inst;
        } else {
            return null;
        }
    }

    public VersionedPayload getFirstItem() {
        // An empty sequence gives null rather than throwing; otherwise only element 0 is
        // converted.
        return items.elements.length == 0 ? null : VersionedPayload.fromObject(this.items.elements[0]);
    }

    /**
     * Builds a fresh array on each call, converting elements in order; an empty sequence yields an
     * empty array.
     */
    public VersionedPayload[] getItems() {
        KeyAttributes two = items;
        int len = two.elements.length;
        VersionedPayload[] three = new VersionedPayload[len];

        for(int t = 0; t != len; ++t) {
            three[t] = VersionedPayload.fromObject(two.elements[t]);
        }

        return three;
    }

    @Override
    public Asn1Primitive toASN1Primitive() {
        return this.items;
    }
}
