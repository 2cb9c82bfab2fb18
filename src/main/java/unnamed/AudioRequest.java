package unnamed;

/** The phone opens speaker audio over transport. */
public final class AudioRequest implements ProtocolItem {
    public final AudioTransport transport;

    public AudioRequest(AudioTransport transport) {
        this.transport = transport;
    }

    @Override
    public String toString() {
        return "AudioRequest(" + transport + ")";
    }
}
