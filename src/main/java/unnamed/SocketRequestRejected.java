/*
 * Socket event recording a rejected request by channel, service, label and reason. toString
 * renders all four fields in a single bracketed line.
 */
package unnamed;

public final class SocketRequestRejected extends SocketEvent {

    public final int channel;

    public final int service;

    public final String label;

    public final String reason;

    public SocketRequestRejected(String label, String reason, int channel, int service) {
        this.channel = channel;
        this.service = service;
        this.label = label;
        this.reason = reason;
    }

    @Override
    public final String toString() {
        // startBuilder receives the prefix, two separators, channel and service. The label, a
        // full-width colon, the reason and a closing parenthesis are appended after it.
        StringBuilder builder = ExceptionText.startBuilder("SocketRequestRejected(通道=", ", 业务=", ", 标签=", this.channel, this.service);
        builder.append(this.label);
        builder.append("：");
        builder.append(this.reason);
        builder.append(")");
        return builder.toString();
    }
}
