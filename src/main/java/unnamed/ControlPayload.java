package unnamed;

/** Base of what the device session's control channel yields for its owner (notes, replies, states). */
public abstract class ControlPayload {
}
