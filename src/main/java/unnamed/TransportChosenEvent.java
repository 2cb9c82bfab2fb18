package unnamed;

/** Tells the session owner which transport to open the audio data port with. */
public final class TransportChosenEvent {
    public final PeerMatcher transport;

    public TransportChosenEvent(PeerMatcher transport) {
        this.transport = transport;
    }

    @Override
    public String toString() {
        return "TransportChosen(" + transport.displayName + ")";
    }
}
