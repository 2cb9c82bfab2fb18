package unnamed;

/** Input to the network runner's loop, posted by its socket threads. */
public abstract class NetEvent {
}
