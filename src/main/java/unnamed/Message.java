package unnamed;

/** A device-session output that carries bytes. */
public abstract class Message implements ProtocolItem {
}
