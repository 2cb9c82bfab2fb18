package unnamed;

import java.util.List;

/**
 * A socket action of the network runner that failed; run later from the pending queue, it hands
 * the failure to the session runner for the channel of the action. kind: 2 write, 3 listen,
 * 4 UDP open, 5 UDP send, 6 UDP bind.
 */
public final class SocketFailure implements CastController {
    public final NetClient owner;
    public final DisplayState action;
    public final String message;
    public final int kind;

    public SocketFailure(NetClient owner, DisplayState action, String message, int kind) {
        this.owner = owner;
        this.action = action;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        int channelId;
        switch (kind) {
            case 2:
                channelId = ((WriteCommand) action).streamId;
                break;
            case 3:
                channelId = ((ListenSpec) action).channelId;
                break;
            case 4:
                channelId = ((OpenUdpCommand) action).code;
                break;
            case 5:
                channelId = ((SendUdpCommand) action).channelId;
                break;
            default:
                channelId = ((BindUdpCommand) action).channelId;
                break;
        }
        List ops = owner.handler.onError(ECFieldPoint.currentMillis(), message, channelId);
        return ops;
    }

    @Override
    public String toString() {
        return "SocketFailure(" + action + ", " + message + ")";
    }
}
