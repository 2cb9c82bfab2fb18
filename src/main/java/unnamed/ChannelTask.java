package unnamed;

/**
 * Work queued on a CarLink control session. Kind 0, posted when the first video frame is shown
 * before the session is ready, tells the phone its picture is on screen with an empty method-24
 * request; the phone's method-24 answer then makes the session ready (state 4).
 */
public final class ChannelTask implements CastController {
    public final ControlSession channel;
    public final int kind;

    public ChannelTask(ControlSession channel, int kind) {
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        try {
            channel.sendRequest(24, 1, new byte[0]);
        } catch (java.io.IOException e) {
            // Passed on unchanged, so the session's enqueue closes it on a failed send.
            throw DispatchFunction.<RuntimeException>sneakyThrow(e);
        }
        return UnitValue.INSTANCE;
    }
}
