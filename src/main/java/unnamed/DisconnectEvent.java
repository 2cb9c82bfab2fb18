package unnamed;

/** First video frames of a stream arrived (detail is the stream config). */
public final class DisconnectEvent extends HicarEvent {
    public final Object detail;

    public DisconnectEvent(Object detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "DisconnectEvent(" + detail + ")";
    }
}
