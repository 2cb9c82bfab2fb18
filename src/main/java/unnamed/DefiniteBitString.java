package unnamed;

/** A BIT STRING written in one definite-length piece (tag 3). */
public final class DefiniteBitString extends BitStringObject {
    public DefiniteBitString(byte[] contents) {
        super(contents);
    }

    @Override
    public void encode(MultiWrapper out, boolean withTag) {
        out.writeTagged(3, contents, withTag);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return MultiWrapper.lengthWithTag(contents.length, withTag);
    }
}
