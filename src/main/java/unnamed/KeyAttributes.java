package unnamed;

/** An ASN.1 SET of elements. */
public abstract class KeyAttributes extends Asn1Primitive {
    public final Asn1InputStream[] elements;

    public KeyAttributes(Asn1InputStream[] elements) {
        this.elements = elements;
    }
}
