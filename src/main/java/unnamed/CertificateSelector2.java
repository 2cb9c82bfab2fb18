/*
 * Filters candidate certificates. A candidate passes when it is valid at validityDate, if that is
 * set. When either required set is non-empty, the certificate extension read through
 * ExtensionIds.CERT_EXTENSION must also name at least one required OID (if requiredOids is
 * non-empty) and at least one required name (if requiredNames is non-empty). accept decodes that
 * extension into RdnEntry items holding NameAttribute values, whose oid and name are formatted
 * with NameFormatter before lookup. clone gives a selector with a copied date whose sets are
 * read-only views of this selector's sets.
 */
package unnamed;

import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;

public final class CertificateSelector2 implements Filter {
    /**
     * Null disables the validity check.
     */
    public Date validityDate;
    public Collection requiredOids;
    public Collection requiredNames;

    public CertificateSelector2() {
        this.requiredOids = new HashSet();
        this.requiredNames = new HashSet();
    }

    @Override
    public final Object clone() {
        CertificateSelector2 selector = new CertificateSelector2();
        // The date is copied, but both collections are unmodifiable views over this selector's
        // sets. Later additions here show up in the clone, and the clone cannot add its own.
        selector.validityDate = this.validityDate != null ? new Date(this.validityDate.getTime()) : null;
        selector.requiredNames = Collections.unmodifiableCollection(this.requiredNames);
        selector.requiredOids = Collections.unmodifiableCollection(this.requiredOids);
        return selector;
    }

    @Override
    public final boolean accept(Object candidate) {
        // Anything that isn't a CertificateHolder is rejected outright.
        if (candidate instanceof CertificateHolder) {
            IssuerField entryValue = (IssuerField) candidate;
            Date date = this.validityDate;
            if (date != null) {
                try {
                    // A certificate that is expired or not yet valid at validityDate is rejected;
                    // no other exception is caught here.
                    entryValue.checkValidity(date);
                } catch (CertificateExpiredException | CertificateNotYetValidException ignored) {
                    return false;
                }
            }
            // With both sets empty the extension is never read. A certificate whose extension
            // value is null skips both name checks and is accepted.
            if (!this.requiredOids.isEmpty() || !this.requiredNames.isEmpty()) {
                byte[] entryAttrs = entryValue.getExtensionValue(ExtensionIds.CERT_EXTENSION.value);
                if (entryAttrs != null) {
                    PrimitiveHolder entryData;
                    try {
                        // Unwrap the extension's octet string and read the sequence inside it.
                        byte[] octets = ((OctetHolder) Asn1Primitive.parse(entryAttrs)).octets;
                        Asn1Primitive primitive = new Asn1Reader(octets).readObject();
                        if (primitive != null) {
                            Asn1Object sequence = Asn1Object.from(primitive);
                            entryData = new PrimitiveHolder();
                            entryData.sequence = sequence;
                        } else {
                            // An empty stream after the octet string rejects the candidate, as do
                            // IOException and IllegalArgumentException from parsing.
                            return false;
                        }
                    } catch (IOException | IllegalArgumentException ignored) {
                        return false;
                    }
                    Asn1Object dnSequence = entryData.sequence;
                    int attrCount = dnSequence.size();
                    // Copies the sequence into an array sized by size(). Items that are already
                    // RdnEntry are kept, other non-null items are wrapped in a new RdnEntry over
                    // Asn1Object.from(item), and null items stay null.
                    RdnEntry[] rdn = new RdnEntry[attrCount];
                    Enumeration items = dnSequence.getObjects();
                    int index = 0;
                    while (items.hasMoreElements()) {
                        int next = index + 1;
                        Object item = items.nextElement();
                        RdnEntry entry;
                        if (item instanceof RdnEntry) {
                            entry = (RdnEntry) item;
                        } else if (item != null) {
                            Asn1Object sequence = Asn1Object.from(item);
                            entry = new RdnEntry();
                            entry.sequence = sequence;
                        } else {
                            entry = null;
                        }
                        rdn[index] = entry;
                        index = next;
                    }

                    // Same shape as the name check below, but against each attribute's oid: one
                    // formatted OID found in requiredOids is enough. The break leaves only the
                    // inner loop; the outer one keeps scanning with matched already true.
                    if (!this.requiredOids.isEmpty()) {
                        boolean matched = false;
                        for (int i = 0; i < attrCount; i++) {
                            NameAttribute[] attrs = rdn[i].attributes();
                            for (int j = 0; j < attrs.length; j++) {
                                if (this.requiredOids.contains(NameFormatter.format(attrs[j].oid))) {
                                    matched = true;
                                    break;
                                }
                            }
                        }
                        if (!matched) {
                            return false;
                        }
                    }

                    // At least one attribute name, as formatted by NameFormatter, must appear in
                    // requiredNames.
                    if (!this.requiredNames.isEmpty()) {
                        boolean found = false;
                        for (int i = 0; i < attrCount; i++) {
                            NameAttribute[] attrs = rdn[i].attributes();
                            for (int j = 0; j < attrs.length; j++) {
                                if (this.requiredNames.contains(NameFormatter.format(attrs[j].name))) {
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
