package unnamed;

import org.bouncycastle.asn1.x509.Certificate;

/** An X.509 certificate held in its ASN.1 structure. */
public final class CertHolder {
    public final Certificate structure;

    public CertHolder(Certificate structure) {
        this.structure = structure;
    }
}
