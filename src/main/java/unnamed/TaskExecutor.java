package unnamed;

import java.util.concurrent.Executor;

/**
 * An Executor chosen by kind: kinds 0 and 1 run on the spatial controller's main thread, kind 2 on
 * a classic HID device's main-thread handler.
 */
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
            case 0:
            case 1:
                // Spatial controller: glasses and session callbacks run on its main thread.
                ((UltrawideController) target).mainHandler.post(task);
                return;
            case 2:
                ((BluetoothHidClassicDevice) target).handler.post(task);
                return;
            default:
                throw new IllegalStateException("TaskExecutor kind " + kind);
        }
    }
}
