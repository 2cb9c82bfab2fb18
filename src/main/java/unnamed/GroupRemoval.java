package unnamed;

/**
 * Runs after a group removal answered (or failed): kind 0 after dropping a group that never came
 * up moves to the next frequency; kind 1 after asking to remove a leftover group polls until it
 * is gone.
 */
public final class GroupRemoval implements CastController {
    public final P2pGroupCreator owner;
    public final int kind;

    public GroupRemoval(P2pGroupCreator owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 0) {
            owner.scheduleNextAttempt();
        } else {
            owner.handler.post(new P2pStateTask(owner, 1));
        }
        return UnitValue.INSTANCE;
    }
}
