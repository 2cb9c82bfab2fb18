/*
 * Extends X509CRLSelector so it can also serve as a generic Filter: a candidate must be an X509CRL
 * whose CRL-number extension, if present, decodes and passes CrlNumberCheck, and must then meet
 * the usual selector criteria. clone builds a new selector carrying the same certificate, date,
 * issuer and CRL-number criteria.
 */
package unnamed;

import java.io.IOException;
import java.security.cert.CRL;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLSelector;

public final class CrlSelector extends X509CRLSelector implements Filter {

    public byte[] extensionValue = null;

    @Override
    public final boolean match(CRL crl) {
        // The CRLSelector entry point goes through accept, so both paths share the CRL-number
        // check.
        return accept(crl);
    }

    @Override
    public final Object clone() {
        CrlSelector selector = new CrlSelector();
        selector.setCertificateChecking(getCertificateChecking());
        selector.setDateAndTime(getDateAndTime());
        try {
            // setIssuerNames can throw IOException for a malformed name; clone then logs the
            // message and returns null instead of a copy.
            selector.setIssuerNames(getIssuerNames());
            selector.setIssuers(getIssuers());
            selector.setMaxCRLNumber(getMaxCRL());
            selector.setMinCRLNumber(getMinCRL());
            selector.extensionValue = CloseUtils.copyOf(this.extensionValue);
            return selector;
        } catch (IOException e) {
            Logger2.error(e.getMessage());
            return null;
        }
    }

    @Override
    public final boolean accept(Object obj) {
        if (!(obj instanceof X509CRL)) {
            return false;
        }
        X509CRL x509crl = (X509CRL) obj;
        try {
            // getExtensionValue returns the extension wrapped in a DER OCTET STRING, hence two
            // decodes: the outer one unwraps it and the inner one parses the CRL number.
            byte[] extensionValue = x509crl.getExtensionValue(ExtensionOids.CRL_NUMBER.id);
            if (extensionValue != null) {
                CrlNumberCheck.verify(Asn1Primitive.decode(((DerOctetString) Asn1Primitive.decode(extensionValue)).value));
            }
        } catch (Exception e) {
            // Any decode, cast or check failure rejects the CRL rather than propagating.
            return false;
        }
        // A CRL without the extension skips the number check and goes straight to the standard
        // criteria.
        return super.match(x509crl);
    }
}
