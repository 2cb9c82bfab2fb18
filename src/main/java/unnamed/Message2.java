package unnamed;

/** A control-protocol message as the wireless session acts on it. */
public abstract class Message2 {
}
