package unnamed;

/** The control listener is up: the connect address (QR form) and the pairing code to advertise. */
public final class ChannelAddress extends ForwardedEvent {
    public final String url;
    public final String code;

    public ChannelAddress(String url, String code) {
        this.url = url;
        this.code = code;
    }

    @Override
    public String toString() {
        return "ChannelAddress(" + url + ")";
    }
}
