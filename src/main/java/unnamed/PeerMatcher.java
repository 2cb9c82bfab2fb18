package unnamed;

/** How a HiCar audio data session carries its RTP: TCP, plain UDP or FillP over UDP. */
public enum PeerMatcher {
    TCP("TCP"),
    UDP("UDP"),
    FILLP("FillP");

    public final String displayName;

    PeerMatcher(String displayName) {
        this.displayName = displayName;
    }
}
