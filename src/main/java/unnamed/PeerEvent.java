package unnamed;

/** Output of the pairing engine (PairingSession): bytes to send, progress, success or failure. */
public abstract class PeerEvent {
}
