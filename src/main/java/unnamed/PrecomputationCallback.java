package unnamed;

/** Builds a point's precomputation, reusing what an earlier run left when it still fits. */
public interface PrecomputationCallback {
    PrecomputationInfo precompute(PrecomputationInfo existing);
}
