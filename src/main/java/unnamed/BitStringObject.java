package unnamed;

/** An ASN.1 BIT STRING; contents is the count of unused bits in the last byte, then the bits. */
public abstract class BitStringObject extends Asn1Primitive {
    public final byte[] contents;

    public BitStringObject(byte[] contents) {
        this.contents = contents;
    }
}
