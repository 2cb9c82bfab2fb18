package unnamed;

/** Output of the control protocol that names a peer address. */
public abstract class AbstractAddress {
}
