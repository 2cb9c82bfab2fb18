/*
 * Builds an ExtensionSet from the extensions registered so far, keeping the order in which their
 * oids appear in the oids vector. build first collects the extensions by oid, then fills the set's
 * table and order together, and rejects an empty builder.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

public final class ExtensionBuilder {
    /**
     * Sets the order of extensions in the built set; each entry is a key into extensions.
     */
    public final Vector oids = new Vector();
    public final Hashtable extensions = new Hashtable();

    static {
        HashSet hashSet = new HashSet();
        hashSet.add(ExtensionType.subjectAlternativeName);
        hashSet.add(ExtensionType.issuerAlternativeName);
        hashSet.add(ExtensionType.subjectDirectoryAttributes);
        hashSet.add(ExtensionType.certificateIssuer);
        Collections.unmodifiableSet(hashSet);
    }

    public final ExtensionSet build() {
        Vector elements_order = this.oids;
        int size = elements_order.size();
        ExtensionType[] exts = new ExtensionType[size];
        int i = 0;
        for (int j = 0; j != elements_order.size(); j++) {
            // An oid with no entry in extensions yields null here, and the loop below then reads
            // that null's oid.
            exts[j] = (ExtensionType) this.extensions.get(elements_order.elementAt(j));
        }

        ExtensionSet ex = new ExtensionSet();
        ex.table = new Hashtable();
        ex.order = new Vector();
        // With no oids the builder logs "cannot be null or empty" through Log2.illegalArgument and
        // returns null.
        if (size != 0) {
            for (; i != size; i++) {
                ExtensionType ext = exts[i];
                ex.order.addElement(ext.oid);
                ex.table.put(ext.oid, ext);
            }
            return ex;
        }
        Log2.illegalArgument("extension array cannot be null or empty");
        return null;
    }
}
