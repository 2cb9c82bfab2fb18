/*
 * Read-only certificate path parameters copied from a CarLinkSession, with each field cast from
 * one session field.
 */
package unnamed;

import java.security.cert.CertPathParameters;
import java.security.cert.PKIXParameters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PkixCertPathParams implements CertPathParameters {
    public final PKIXParameters pkixParameters;
    public final Date date;
    public final Date validDate;
    public final List certificates;
    public final Map certStoresByName;
    public final List certPaths;
    public final Map namedMap;
    public final SelectorWrapper trustAnchor;
    public final boolean revocationEnabled;
    public final Set anchors;

    /**
     * Each cast throws ClassCastException when a session field holds another type, and new HashMap
     * throws NullPointerException on a null map.
     */
    public PkixCertPathParams(CarLinkSession session) {
        pkixParameters = (PKIXParameters) session.transport;
        date = (Date) session.peerName;
        validDate = (Date) session.sessionDate;
        // unmodifiableList only wraps the session's list, so later changes to that list show
        // through here; the two maps are first copied into new HashMaps, so changes to them do
        // not.
        certificates = Collections.unmodifiableList((ArrayList) session.extensions);
        certStoresByName = Collections.unmodifiableMap(new HashMap((HashMap) session.extensionMap));
        certPaths = Collections.unmodifiableList((ArrayList) session.trustAnchors);
        namedMap = Collections.unmodifiableMap(new HashMap((HashMap) session.trustAnchorMap));
        trustAnchor = (SelectorWrapper) session.keyStore;
        revocationEnabled = session.revocationEnabled;
        anchors = Collections.unmodifiableSet((Set) session.pendingAuth);
    }

    /**
     * Returns this same object, not a copy.
     */
    @Override
    public final Object clone() {
        return this;
    }
}
