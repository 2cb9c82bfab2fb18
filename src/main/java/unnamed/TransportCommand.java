package unnamed;

/** A datagram socket action. */
public abstract class TransportCommand extends Event {
}
