package unnamed;

/** Timers of the group creator: kind 0 checks Wi-Fi again, any other kind moves to the next frequency. */
public final class DirectTask implements Runnable {
    public final P2pGroupCreator owner;
    public final int kind;

    public DirectTask(P2pGroupCreator owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            owner.start();
        } else if (!owner.stopped && owner.state == GroupState.CREATING) {
            owner.scheduleNextAttempt();
        }
    }
}
