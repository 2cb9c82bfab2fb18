package unnamed;

/** Anything a wireless session hands to its runner: link commands, net actions, player events. */
public interface QueueItem {
}
