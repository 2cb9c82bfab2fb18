/*
 * An event holding the channel id of the socket that failed and the failure message; toString
 * shows both, id first.
 */
package unnamed;

/** A socket of the runner failed. */
public final class ErrorEvent2 extends NetEvent {
    public final int channelId;
    public final String message;

    public ErrorEvent2(int channelId, String message) {
        this.channelId = channelId;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorEvent2(" + channelId + ", " + message + ")";
    }
}
