package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a task on the render thread for a blocked caller: the result, or a Failure, goes into the
 * reference and the latch always opens.
 */
public final class ResultPostTask implements Runnable {
    public final AtomicReference result;
    public final VulkanStereoDepthHost host;
    public final CountDownLatch latch;
    public final CastController task;
    public final int kind;

    public ResultPostTask(AtomicReference result, VulkanStereoDepthHost host, CountDownLatch latch, CastController task, int kind) {
        this.result = result;
        this.host = host;
        this.latch = latch;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // Closed while queued: the caller gets the released message instead of a render.
            result.set(new ResultBox(host.closed.get() ? "Vulkan stereo renderer is released" : task.invoke()));
        } catch (Throwable th) {
            result.set(new ResultBox(new Failure(th)));
        } finally {
            latch.countDown();
        }
    }
}
