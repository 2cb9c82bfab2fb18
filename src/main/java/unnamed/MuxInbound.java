package unnamed;

/** An inbound message of the speaker link that a kind-2 ReceiverEvent reports by its own text. */
public interface MuxInbound {
}
