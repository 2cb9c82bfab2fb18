package unnamed;

/** Marks the synthetic default-arguments constructors apart from the plain ones. */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
