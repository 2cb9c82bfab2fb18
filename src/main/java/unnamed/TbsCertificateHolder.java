package unnamed;

import org.bouncycastle.asn1.x509.TBSCertificate;

/** The to-be-signed part of an X.509 certificate, as bcprov reads it back. */
public final class TbsCertificateHolder {
    public final TBSCertificate tbs;

    public TbsCertificateHolder(TBSCertificate tbs) {
        this.tbs = tbs;
    }

    public static TbsCertificateHolder of(DerSequence sequence) {
        return new TbsCertificateHolder(TBSCertificate.getInstance(EncodedValue.derBytes(sequence)));
    }
}
