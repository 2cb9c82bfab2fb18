package unnamed;

import org.bouncycastle.asn1.DERTaggedObject;

/** A context-specific tagged value, [tag] explicit or implicit around value. */
public final class TaggedObject extends EncodedValue {
    public TaggedObject(boolean explicit, int tag, Asn1InputStream value) {
        super(new DERTaggedObject(explicit, tag, parse(value)));
    }
}
