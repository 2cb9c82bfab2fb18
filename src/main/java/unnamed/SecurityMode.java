/*
 * Connection security states: not yet connected, plaintext, encrypted, or closed.
 */
package unnamed;

public enum SecurityMode {
    NOT_CONNECTED,
    PLAINTEXT,
    ENCRYPTED,
    CLOSED
}
