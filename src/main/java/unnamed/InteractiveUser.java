package unnamed;

/** The group of one network channel is up; run on the session loop with the current time. */
public final class InteractiveUser implements Transform {
    public final Scanner group;
    public final ConnectionState owner;
    public final int id;

    public InteractiveUser(Scanner group, ConnectionState owner, int id) {
        this.group = group;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public Object apply(Object now) {
        return owner.bridge.onNetworkReady((Long) now, id, group.toHotspot());
    }
}
