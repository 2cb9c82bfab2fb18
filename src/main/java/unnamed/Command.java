package unnamed;

/** A socket action on an open channel. */
public abstract class Command extends Event {
}
