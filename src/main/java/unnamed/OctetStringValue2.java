/*
 * ASN.1 primitive that wraps a non-null byte array; its equality, hash, encoded length and text
 * all come from those bytes.
 */
package unnamed;

import java.util.Arrays;

public final class OctetStringValue2 extends Asn1Primitive implements Asn1Value {
    public static final Asn1Tag TYPE = new Asn1Tag(OctetStringValue2.class,7);
    public final byte[] contents;

    public OctetStringValue2(final byte[] contents) {
        // Null contents are logged and then rejected: throw null raises a NullPointerException.
        if (contents == null) {
            Logger2.failNull("'contents' cannot be null");
            throw null;
        }
        this.contents = contents;
    }

    @Override
    public String toStringValue() {
        return StringCodec.toText(contents);
    }

    @Override
    public boolean isConstructed() {
        return false;
    }

    @Override
    public void encodeTo(final MultiWrapper out, final boolean withTag) {
        // Must agree with encodedLength; both are derived from contents.length and withTag.
        out.writeTagged(25, contents, withTag);
    }

    @Override
    public int hashCode() {
        return CloseUtils.hashBytes(contents);
    }

    @Override
    public boolean asn1Equals(final Asn1Primitive asn1Primitive) {
        // Matches only another OctetStringValue2 with equal bytes, which is consistent with
        // hashCode over the same bytes.
        return asn1Primitive instanceof OctetStringValue2 && Arrays.equals(contents, ((OctetStringValue2) asn1Primitive).contents);
    }

    @Override
    public int encodedLength(final boolean withTag) {
        return MultiWrapper.lengthWithTag(contents.length, withTag);
    }
}
