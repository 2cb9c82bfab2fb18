package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Runs queued tasks on its backend's executor; a TaskDispatcher(15) worker takes them one by one
 * under this object's lock.
 */
public final class AdapterProvider {
    public static final Logger LOGGER = Logger.getLogger(AdapterProvider.class.getName());

    public final ExecutorBackend backend;
    public final ArrayDeque<QueueEntry> ready = new ArrayDeque<>();

    public AdapterProvider(ExecutorBackend backend) {
        this.backend = backend;
    }

    /** The next task to run, or null when none is waiting; the caller holds this object's lock. */
    public QueueEntry nextTask() {
        return ready.poll();
    }

    public static void runTask(AdapterProvider provider, QueueEntry task) {
        task.action.run();
    }

    /** Where the workers run. */
    public static final class ExecutorBackend {
        public final Executor executor;

        public ExecutorBackend(Executor executor) {
            this.executor = executor;
        }
    }
}
