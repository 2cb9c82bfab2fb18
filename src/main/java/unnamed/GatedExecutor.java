/*
 * Runs each command on the delegate's executor, wrapped together with the shared enabled flag, but
 * only while that flag is set.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GatedExecutor implements Executor {
    public final AtomicBoolean enabled;
    public final GlassesManager delegate;

    public GatedExecutor(AtomicBoolean enabled, GlassesManager delegate) {
        this.enabled = enabled;
        this.delegate = delegate;
    }

    @Override
    public final void execute(Runnable command) {
        AtomicBoolean flag = this.enabled;
        // A cleared flag drops the command silently: nothing is queued and nothing is thrown.
        if (flag.get()) {
            delegate.executor.execute(new DispatchTask3(1, flag, command));
        }
    }
}
