package unnamed;

/** Closes one channel of the runner that owns its id. */
public class CloseCommand extends Command {
    public final int channelId;

    public CloseCommand(int channelId) {
        this.channelId = channelId;
    }

    @Override
    public String toString() {
        return "Close(" + channelId + ")";
    }
}
