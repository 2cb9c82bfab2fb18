package unnamed;

/** A wireless-session output that the hub passes on as it is (discovery info, link results, the end). */
public abstract class ForwardedEvent implements QueueItem {
}
