package unnamed;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** A SubjectPublicKeyInfo, from a key's X.509 encoding (PublicKey.getEncoded()). */
public final class PublicKeyInfo extends EncodedValue {
    public PublicKeyInfo(byte[] x509Encoded) {
        super(SubjectPublicKeyInfo.getInstance(x509Encoded));
    }
}
