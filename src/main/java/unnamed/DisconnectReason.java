/*
 * Lists five distinct causes for which a connection can be torn down.
 */
package unnamed;

public enum DisconnectReason {
    LOCAL_SHUTDOWN,
    PEER_TEARDOWN,
    CONTROL_CLOSED,
    VIDEO_CLOSED,
    REMOTE_CONTROL_CLOSED
}
