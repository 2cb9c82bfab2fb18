package unnamed;

/**
 * What a protocol engine reports to; the player's PlayerCallback is the one implementation, and
 * the engines read its session token before touching the player.
 */
public interface ReceiverListener {
}
