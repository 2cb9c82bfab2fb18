package unnamed;

/** One task of a TaskOwner's queue, run by an AdapterProvider worker (TaskDispatcher(15)). */
public final class QueueEntry {
    public final String name;
    public final TaskOwner owner;
    public final Runnable action;

    public QueueEntry(String name, TaskOwner owner, Runnable action) {
        this.name = name;
        this.owner = owner;
        this.action = action;
    }
}
