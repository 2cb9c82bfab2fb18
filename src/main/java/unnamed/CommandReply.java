package unnamed;

/** A glasses command and the reply it got; the reply stays null until it arrives. */
public final class CommandReply {
    public int command;
    public volatile byte[] response;

    public CommandReply(int command) {
        this.command = command;
    }
}
