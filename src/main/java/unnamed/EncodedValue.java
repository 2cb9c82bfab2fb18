package unnamed;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An ASN.1 value that bcprov encodes: it is written as its DER bytes. Its tag must fit in one
 * byte, which every tag here does.
 */
public class EncodedValue extends Asn1Primitive {
    public final byte[] der;

    public EncodedValue(ASN1Encodable value) {
        try {
            this.der = value.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The DER encoding of value, tag included. */
    public static byte[] derBytes(Asn1InputStream value) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        value.toASN1Primitive().toDerPrimitive().encode(new DerEncoder(0, bytes), true);
        return bytes.toByteArray();
    }

    /** value as bcprov reads its DER encoding. */
    public static ASN1Primitive parse(Asn1InputStream value) {
        try {
            return ASN1Primitive.fromByteArray(derBytes(value));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void encode(MultiWrapper out, boolean withTag) {
        int skip = withTag ? 0 : 1;
        out.writeBytes(der, skip, der.length - skip);
    }

    @Override
    public int encodedLength(boolean withTag) {
        return withTag ? der.length : der.length - 1;
    }
}
