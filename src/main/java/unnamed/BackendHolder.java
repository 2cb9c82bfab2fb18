/*
 * Picks a Backend implementation from an integer kind when constructed and keeps both. Kind 1
 * selects a SessionRegistry2, and any other value selects a NetworkHelper built with 21.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class BackendHolder {
    public final int kind;
    public final Backend impl;

    public BackendHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.impl = new SessionRegistry2();
                new ConcurrentHashMap();
                new ThreadLocal();
                new InheritableMapThreadLocal();
                return;
            default:
                this.impl = new NetworkHelper(21);
                new ConcurrentHashMap();
                return;
        }
    }
}
