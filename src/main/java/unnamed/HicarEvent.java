package unnamed;

/** An event the network runner passes to the player (HicarPlayer.onSessionEvent). */
public abstract class HicarEvent extends Event {
}
