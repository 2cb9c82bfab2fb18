package unnamed;

/** Something polled for what has arrived; null while nothing has. */
public interface ArrivalSource {
    Object poll();
}
