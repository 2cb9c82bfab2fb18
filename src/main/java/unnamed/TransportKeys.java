package unnamed;

import java.util.Set;

/** The port keys a HiSight SETUP reply's Transport header may carry. */
public final class TransportKeys {
    public static final Set KEYS = SetUtils.setOf(new String[]{"server_port", "remotectl_port"});

    private TransportKeys() {
    }
}
