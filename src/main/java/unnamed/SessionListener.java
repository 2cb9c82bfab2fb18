/*
 * Callbacks for a session handle's connect, disconnect and error events.
 */
package unnamed;

import java.util.EventListener;

public interface SessionListener extends EventListener {
    void onConnected(SessionHandle session);

    void onDisconnected(SessionHandle session);

    void onError(SessionHandle session);
}
