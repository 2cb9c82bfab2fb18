package unnamed;

/** Shared static helpers. */
public final class Failures {
    private Failures() {}
}
