/*
 * Transport choice with two constants, TCP first and UDP second.
 */
package unnamed;

public enum SocketProtocol {
    TCP,
    UDP
}
