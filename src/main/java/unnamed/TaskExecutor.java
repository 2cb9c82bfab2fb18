package unnamed;

import java.util.concurrent.Executor;

/** An Executor chosen by kind: kind 2 runs on a classic HID device's main-thread handler. */
public final class TaskExecutor implements Executor {
    public final int kind;
    public final Object target;

    public TaskExecutor(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void execute(Runnable task) {
        switch (kind) {
            case 2:
                ((BluetoothHidClassicDevice) target).handler.post(task);
                return;
            default:
                throw new IllegalStateException("TaskExecutor kind " + kind);
        }
    }
}
