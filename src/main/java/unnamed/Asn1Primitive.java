package unnamed;

/** An ASN.1 value in its primitive form, which writes its own encoding. */
public abstract class Asn1Primitive implements Asn1InputStream {
    /** Writes this value to out, with its tag only when withTag is set. */
    public abstract void encode(MultiWrapper out, boolean withTag);

    /** The byte count encode writes, with or without the tag. */
    public abstract int encodedLength(boolean withTag);

    @Override
    public Asn1Primitive toASN1Primitive() {
        return this;
    }

    /** The DER form of this value; a value that is DER already returns itself. */
    public Asn1Primitive toDerPrimitive() {
        return this;
    }
}
