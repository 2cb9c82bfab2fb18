package unnamed;

/** A one-argument callback; implementers override either name, each defaults to the other. */
public interface ContinuationCallback {
    default Object handle(Object value) {
        return invoke(value);
    }

    default Object invoke(Object value) {
        return handle(value);
    }
}
