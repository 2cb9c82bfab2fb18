package unnamed;

/** An OCTET STRING written in one definite-length piece (tag 4). */
public final class DefiniteOctetString extends Asn1Encodable {
    public DefiniteOctetString(byte[] bytes, int unused) {
        super(bytes);
    }

    @Override
    public void encode(MultiWrapper out, boolean withTag) {
        out.writeTagged(4, bytes, withTag);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return MultiWrapper.lengthWithTag(bytes.length, withTag);
    }
}
