package unnamed;

/** The process-wide runner that connection pools schedule their clean-up on. */
public final class TaskScheduler {
    public static final TaskScheduler INSTANCE = new TaskScheduler();

    private TaskScheduler() {}
}
