package unnamed;

import org.bouncycastle.asn1.x509.Extensions;

/** The extensions of a version 3 certificate. */
public final class CertExtensions extends EncodedValue {
    public CertExtensions(Extensions extensions) {
        super(extensions);
    }
}
