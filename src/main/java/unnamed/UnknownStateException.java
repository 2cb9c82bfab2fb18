package unnamed;

/** Thrown when a switch over a closed set of states meets a value it does not know. */
public final class UnknownStateException extends RuntimeException {
    public UnknownStateException() {
        super();
    }
}
