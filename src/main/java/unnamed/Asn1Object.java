package unnamed;

/**
 * An ASN.1 SEQUENCE: its elements and the conversions a sequence offers when it is read as a bit
 * string, EXTERNAL, octet string or SET.
 */
public abstract class Asn1Object extends Asn1Primitive {
    public Asn1InputStream[] elements;

    public Asn1Object() {
        this.elements = Asn1Tagged.EMPTY;
    }

    /** An empty sequence whose elements the subclass sets itself. */
    public Asn1Object(int unused) {
        this();
    }

    public Asn1Object(Asn1Tagged vector) {
        this.elements = vector.toArray();
    }

    public Asn1Object(Asn1InputStream element) {
        this.elements = new Asn1InputStream[]{element};
    }

    /** Takes elements as given, without a copy. */
    public Asn1Object(Asn1InputStream[] elements) {
        this.elements = elements;
    }

    public abstract Asn1Primitive toDlPrimitive();

    public abstract BitStringObject toBitString();

    public abstract Asn1Canonical toAsn1Sequence();

    public abstract Asn1Encodable toAsn1Stream();

    public abstract KeyAttributes toAsn1Iterator();

    /** The elements as bit strings; an element of another kind throws ClassCastException. */
    public final BitStringObject[] bitStringElements() {
        BitStringObject[] parts = new BitStringObject[elements.length];
        for (int i = 0; i < parts.length; i++) parts[i] = (BitStringObject) elements[i].toASN1Primitive();
        return parts;
    }

    /** The elements as octet strings; an element of another kind throws ClassCastException. */
    public final Asn1Encodable[] octetStringElements() {
        Asn1Encodable[] parts = new Asn1Encodable[elements.length];
        for (int i = 0; i < parts.length; i++) parts[i] = (Asn1Encodable) elements[i].toASN1Primitive();
        return parts;
    }
}
