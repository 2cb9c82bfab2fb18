package unnamed;

/** Output of the receiver session: a socket action or an event for the player. */
public abstract class Event extends DisplayState {
}
