package unnamed;

/** A curve endomorphism; wrapper is its point map, whose target is the X scale factor. */
public final class CurveBinding {
    public final MultiWrapper wrapper;

    public CurveBinding(MultiWrapper wrapper) {
        this.wrapper = wrapper;
    }
}
