package unnamed;

/**
 * A one-argument function. Implementers override either name; each defaults to the other, so
 * callers may use apply or invoke alike.
 */
public interface Transform {
    default Object apply(Object value) {
        return invoke(value);
    }

    default Object invoke(Object value) {
        return apply(value);
    }
}
