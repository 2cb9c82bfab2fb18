package unnamed;

/** The frame a sensor's axes are reported in: the factory frame, or none known. */
public enum CoordinateSpace {
    FACTORY,
    NONE
}
