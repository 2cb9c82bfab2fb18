package unnamed;

/** Output of the control protocol about a socket request. */
public abstract class SocketEvent {
}
