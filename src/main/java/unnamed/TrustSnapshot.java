package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The trust store's content: own identities and paired phones. */
public final class TrustSnapshot {
    public final List identities;
    public final List peers;

    public TrustSnapshot(List identities, List peers) {
        this.identities = new ArrayList(identities);
        this.peers = new ArrayList(peers);
    }
}
