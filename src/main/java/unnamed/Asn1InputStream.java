package unnamed;

/** Anything with an ASN.1 form. */
public interface Asn1InputStream {
    Asn1Primitive toASN1Primitive();
}
