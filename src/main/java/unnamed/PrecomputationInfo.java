package unnamed;

/** Precomputed data a curve keeps for one point, such as a table of multiples. */
public interface PrecomputationInfo {
}
