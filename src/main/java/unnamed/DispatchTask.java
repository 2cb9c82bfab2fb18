/*
 * A Runnable that forwards one WorkerCommand to a CommandWorker. Type 0 calls runPrimary and any
 * other type calls runSecondary.
 */
package unnamed;

public final class DispatchTask implements Runnable {
    public final int type;
    public final CommandWorker worker;
    public final WorkerCommand cmd;

    public DispatchTask(CommandWorker worker, WorkerCommand cmd, int type) {
        this.type = type;
        this.worker = worker;
        this.cmd = cmd;
    }

    @Override
    public final void run() {
        int t = type;
        WorkerCommand c = cmd;
        CommandWorker w = worker;
        if (t == 0) w.runPrimary(c);
        else w.runSecondary(c);
    }
}
