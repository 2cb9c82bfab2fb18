package unnamed;

/**
 * Per-source state of audio sent over the control connection: its format, the packet refilled for
 * each group, the group counter and the last route and sort key announced.
 */
public final class PendingEntry {
    public final WordBasedMac params;
    public final AudioPacket packet;
    public long counter;
    public AudioCategory lastState;
    public long lastKey;

    public PendingEntry(WordBasedMac params, AudioPacket packet) {
        this.params = params;
        this.packet = packet;
    }
}
