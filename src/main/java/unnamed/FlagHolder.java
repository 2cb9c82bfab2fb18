/*
 * Serializable mutable boolean holder whose toString yields "true" or "false".
 */
package unnamed;

import java.io.Serializable;

public final class FlagHolder implements Serializable {
    public boolean enabled;

    @Override
    public final String toString() {
        return String.valueOf(enabled);
    }
}
