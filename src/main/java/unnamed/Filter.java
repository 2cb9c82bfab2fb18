package unnamed;

/**
 * Predicate over arbitrary objects.
 */
public interface Filter extends Cloneable {
    /**
     * Returns true if the object is accepted.
     */
    boolean accept(Object o);
}
