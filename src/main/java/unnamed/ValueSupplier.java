package unnamed;

/** A condition polled until it holds; the answer is a Boolean. */
public interface ValueSupplier {
    Object isPresent();
}
