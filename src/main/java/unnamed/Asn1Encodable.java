package unnamed;

/** An ASN.1 OCTET STRING: its content bytes, written whole or in chunks by the subclass. */
public abstract class Asn1Encodable extends Asn1Primitive {
    public static final byte[] EMPTY = new byte[0];
    public final byte[] bytes;

    public Asn1Encodable(byte[] bytes) {
        if (bytes == null) throw new NullPointerException("'string' cannot be null");
        this.bytes = bytes;
    }

    /** True for the indefinite-length form that writes its content in chunks. */
    public boolean isChunked() {
        return false;
    }
}
