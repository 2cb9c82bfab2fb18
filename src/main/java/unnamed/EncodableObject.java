/*
 * Base class for ASN.1 objects: subclasses supply toASN1Primitive, and encoding, equality and
 * hashing all delegate to that primitive. The getEncoded variants write the primitive into a
 * ByteArrayOutputStream and return its bytes, optionally using a named encoding.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public abstract class EncodableObject implements Asn1InputStream, BinaryEncodable {

    public EncodableObject() {
    }

    @Override
    public abstract Asn1Primitive toASN1Primitive();

    /**
     * Compares only the first byte with the tag value. Input that is not a byte array gives false,
     * and an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean hasEncodedTagValue(Object o, int tagValue) {
        if (o instanceof byte[]) {
            byte[] bs = (byte[]) o;
            return bs[0] == tagValue;
        }

        return false;
    }

    public void encodeTo(OutputStream out) {
        Asn1Primitive primitive = toASN1Primitive();
        primitive.encodeTo(out);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any Asn1InputStream is accepted, so objects of different classes are equal when their
        // primitives are; this matches hashCode, which also uses the primitive.
        if (!(o instanceof Asn1InputStream)) {
            return false;
        }
        Asn1InputStream other = (Asn1InputStream) o;
        return toASN1Primitive().primitiveEquals(other.toASN1Primitive());
    }

    @Override
    public byte[] getEncoded() {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1Primitive primitive = toASN1Primitive();
        primitive.encodeTo(bOut);
        return bOut.toByteArray();
    }

    @Override
    public int hashCode() {
        return toASN1Primitive().hashCode();
    }

    public void encodeTo(OutputStream out, String encoding) {
        Asn1Primitive primitive = toASN1Primitive();
        primitive.encodeTo(out, encoding);
    }

    public byte[] getEncoded(String encoding) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        Asn1Primitive primitive = toASN1Primitive();
        primitive.encodeTo(bOut, encoding);
        return bOut.toByteArray();
    }
}
