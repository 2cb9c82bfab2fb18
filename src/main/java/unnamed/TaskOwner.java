package unnamed;

/** A named queue of tasks; its name leads each task log line. */
public final class TaskOwner {
    public final String name;

    public TaskOwner(String name) {
        this.name = name;
    }
}
