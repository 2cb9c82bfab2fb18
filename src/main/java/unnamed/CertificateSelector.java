/*
 * Selects X.509 certificates by an issuer criterion that is either a plain name list or a
 * TaggedSequence2 carrying an optional serial-and-issuer part plus a name list. match compares the
 * certificate's serial and issuer principal, or else its subject principal, against the
 * directory-name entries of the relevant list, and accept routes generic objects to match.
 * getPrincipals lists those directory names as X500Principal objects, and equality and hashing go
 * through the issuer value.
 */
package unnamed;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.CertSelector;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.security.auth.x500.X500Principal;

public final class CertificateSelector implements CertSelector, Filter {

    /**
     * Either a TaggedSequence2 or a NameList; getPrincipals and match cast it to NameList whenever
     * it is not a TaggedSequence2.
     */
    public final EncodableObject issuer;

    public CertificateSelector(IssuerWrapper source) {
        this.issuer = source.value;
    }

    /**
     * Scans entries in order and returns true at the first tag-4 entry whose encoding, rebuilt as
     * an X500Principal, equals the given principal; an entry that fails to encode is skipped, and
     * an empty or unmatched list gives false.
     */
    public static boolean matchesDirectoryName(X500Principal x500Principal, NameList nameList) {
        NameEntry[] entries = nameList.names();
        int i = 0;
        while (true) {
            if (i == entries.length) {
                return false;
            }
            NameEntry entry = entries[i];
            // Tag 4 marks a directory name entry.
            if (entry.tag == 4) {
                try {
                    if (new X500Principal(entry.value.toASN1Primitive().getEncoded()).equals(x500Principal)) {
                        return true;
                    }
                } catch (IOException unused) {
                }
            }
            i++;
        }
    }

    public final Principal[] getPrincipals() {
        EncodableObject encodableObject = this.issuer;
        // For a TaggedSequence2 the names come from its version field, the same list match uses
        // for the subject comparison.
        NameEntry[] entries = (encodableObject instanceof TaggedSequence2 ? ((TaggedSequence2) encodableObject).version : (NameList) encodableObject).names();
        ArrayList arrayList = new ArrayList(entries.length);
        for (int index = 0; index != entries.length; index++) {
            if (entries[index].tag == 4) {
                try {
                    arrayList.add(new X500Principal(entries[index].value.toASN1Primitive().getEncoded()));
                } catch (IOException unused) {
                    Logger2.invalidState("badly formed Name object");
                    return null;
                }
            }
        }
        // The second pass keeps only Principal instances from the collected array before building
        // the typed result.
        Object[] array = arrayList.toArray(new Object[arrayList.size()]);
        ArrayList principals = new ArrayList();
        for (int i = 0; i != array.length; i++) {
            Object obj = array[i];
            if (obj instanceof Principal) {
                principals.add(obj);
            }
        }
        return (Principal[]) principals.toArray(new Principal[principals.size()]);
    }

    @Override
    public final Object clone() {
        return new CertificateSelector(IssuerWrapper.of(this.issuer));
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CertificateSelector)) {
            return false;
        }
        return this.issuer.equals(((CertificateSelector) obj).issuer);
    }

    @Override
    public final int hashCode() {
        return this.issuer.hashCode();
    }

    @Override
    public final boolean accept(Object obj) {
        if (obj instanceof X509Certificate) {
            // Only X509Certificate objects reach match; anything else is rejected.
            return match((Certificate) obj);
        }
        return false;
    }

    @Override
    public final boolean match(Certificate certificate) {
        if (!(certificate instanceof X509Certificate)) {
            return false;
        }
        X509Certificate x509Certificate = (X509Certificate) certificate;
        EncodableObject encodableObject = this.issuer;
        // With a serial-and-issuer part present, both the serial number and the issuer principal
        // must match; without it, the certificate subject must appear in the version name list.
        if (encodableObject instanceof TaggedSequence2) {
            TaggedSequence2 taggedSequence2 = (TaggedSequence2) encodableObject;
            SerialIssuer serialIssuer = taggedSequence2.tag0;
            if (serialIssuer != null) {
                if (!serialIssuer.serial.hasValue(x509Certificate.getSerialNumber()) || !matchesDirectoryName(x509Certificate.getIssuerX500Principal(), serialIssuer.issuerNames)) {
                    return false;
                }
            } else if (!matchesDirectoryName(x509Certificate.getSubjectX500Principal(), taggedSequence2.version)) {
                return false;
            }
            return true;
        }
        // A plain NameList issuer matches on the subject principal alone.
        return matchesDirectoryName(x509Certificate.getSubjectX500Principal(), (NameList) encodableObject);
    }
}
