package unnamed;

/** Tells the session owner to close the audio data port. */
public final class ResetMarker {
    public static final ResetMarker INSTANCE = new ResetMarker();

    private ResetMarker() {
    }

    @Override
    public String toString() {
        return "ResetMarker";
    }
}
