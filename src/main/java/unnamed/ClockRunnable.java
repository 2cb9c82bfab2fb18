package unnamed;

/** Runs a task on a thread; kind 1 is a network runner socket thread. */
public final class ClockRunnable implements Runnable {
    public final CastController task;
    public final int kind;

    public ClockRunnable(CastController task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        task.invoke();
    }
}
