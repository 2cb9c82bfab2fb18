package unnamed;

/** An action for the network runner (NetClient) or an event it passes on to the player. */
public abstract class DisplayState implements QueueItem {
}
