/*
 * NameRule whose two hooks act on a RemoteSession: p collects a zone lookup result, and r tests
 * whether the rule's name belongs to the session.
 */
package unnamed;

import java.util.HashSet;

public final class NameConstraintsChecker extends NameRule {
    public NameConstraintsChecker(String zone, RecordType type, Flags flags, boolean dclass) {
        super(zone, type, flags, dclass);
    }

    @Override
    public final void p(RemoteSession fromSession, HashSet target) {
        // Null answers are skipped, and the HashSet collapses repeats.
        NetAddress answer = fromSession.zone.lookup(getQuery(), true, LookupScope.DEFAULT);
        if (answer != null) {
            target.add(answer);
        }
    }

    @Override
    public final boolean r(RemoteSession session) {
        // Lowercased before the case-sensitive comparisons, so a match needs the zone name and the
        // names keys to be stored in lowercase.
        String queryName = getName().toLowerCase();
        if (session.zone.name.equals(queryName) ||
                session.names.containsKey(queryName)) {
            return true;
        } else {
            return false;
        }
    }
}
