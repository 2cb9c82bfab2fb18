/*
 * Immutable description of a listen request: channel id, mode, host, port and accept state, with a
 * one-line toString.
 */
package unnamed;

public final class ListenSpec extends ChannelSpec {
    public final int acceptState;
    public final int channelId;
    public final String host;
    public final ChannelType2 mode;
    public final int port;

    public ListenSpec(int channelId, ChannelType2 mode, String host, int port, int acceptState) {
        super();
        // Throws a NullPointerException for a null host before any field is set.
        host.getClass();
        this.channelId = channelId;
        this.mode = mode;
        this.host = host;
        this.port = port;
        this.acceptState = acceptState;
    }

    @Override
    public final String toString() {
        // Text is Listen(, then id, mode enum name and host:port, followed by the accept-state
        // label and its value.
        StringBuilder sb = new StringBuilder("Listen(");
        sb.append(this.channelId);
        sb.append(", ");
        sb.append(this.mode.name());
        sb.append(", ");
        sb.append(this.host);
        sb.append(":");
        sb.append(this.port);
        sb.append(", 接受为 ");
        return ArrayHashUtils.appendIntAndClose(sb, this.acceptState, ")");
    }
}
