package unnamed;

/** A digest whose running state can be saved as a copy and later put back. */
public interface Memoable {
    Memoable copy();

    /** Takes over the state of other, which must be of the same kind. */
    void restore(Memoable other);
}
