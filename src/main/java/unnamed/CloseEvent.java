package unnamed;

/** A stream channel reached end of stream. */
public final class CloseEvent extends NetEvent {
    public final int channelId;

    public CloseEvent(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "CloseEvent(" + channelId + ")";
    }
}
