/*
 * Owns a native stereo depth renderer plus a dedicated handler thread, and routes work onto that
 * thread. runOnRenderThread sends tasks without waiting, while renderBuffer blocks the caller
 * until the posted task yields a result. withRenderer counts active users of the native handle
 * under lock. close sets the closed flag once, and the release task is posted to the render thread
 * only after closing, once the user count is zero, and at most once. After close, calls are
 * skipped or return a fixed message.
 */
package unnamed;

import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.HandlerThread;

import com.nortevo.arctrl.VulkanStereoDepthRenderer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class VulkanStereoDepthHost implements AutoCloseable {

    public final HandlerThread thread;

    public final Handler handler;

    public final VulkanStereoDepthRenderer renderer;

    public final AtomicBoolean closed;

    public final Object lock;

    /**
     * Number of calls currently inside withRenderer, guarded by lock.
     */
    public int useCount;

    /**
     * Keeps the release task to a single post even if close and the last releaseUse run close
     * together.
     */
    public boolean releasePosted;

    public VulkanStereoDepthHost(float f) {
        HandlerThread handlerThread = new HandlerThread("ArctrlStereoDepthRenderer");
        handlerThread.start();
        this.thread = handlerThread;
        this.handler = new Handler(this.thread.getLooper());
        this.renderer = new VulkanStereoDepthRenderer(f);
        this.closed = new AtomicBoolean(false);
        this.lock = new Object();
    }

    public static void configure(VulkanStereoDepthHost vulkanStereoDepthHost, float f, EventDispatcher transform) {
        vulkanStereoDepthHost.runOnRenderThread(new ConfigureTask(vulkanStereoDepthHost, f, transform));
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        // Only the first close proceeds. If users are still active, the last releaseUse schedules
        // release instead.
        if (this.closed.compareAndSet(false, true)) {
            scheduleRelease();
        }
    }

    public final void runOnRenderThread(CastController task) {
        AtomicBoolean atomicBoolean = this.closed;
        if (atomicBoolean.get()) {
            return;
        }
        // Callers on other threads post the task. On the render thread it runs inline after closed
        // is checked again, since close may be called from any thread.
        if (Thread.currentThread() != this.handler.getLooper().getThread()) {
            this.handler.post(new ReceiverTask(11, this, task));
        } else {
            if (atomicBoolean.get()) {
                return;
            }
            task.invoke();
        }
    }

    public final void scheduleRelease() {
        synchronized (this.lock) {
            // Does nothing while users remain or once the release has been posted.
            if (this.useCount != 0 || this.releasePosted) {
                return;
            }
            this.releasePosted = true;
        }
        this.handler.post(new WorkerTask(14, this));
    }

    public final void process(long j) {
        withRenderer(UnitValue.INSTANCE, new HandleTask(this, j));
    }

    public final void releaseUse() {
        boolean shouldRelease;
        synchronized (this.lock) {
            this.useCount--;
            // Only the caller that brings the count to zero after close triggers release.
            shouldRelease = this.closed.get() && this.useCount == 0 && !this.releasePosted;
        }
        if (shouldRelease) {
            scheduleRelease();
        }
    }

    public final String renderBuffer(long j, HardwareBuffer hardwareBuffer) {
        try {
            BufferRenderTask task = new BufferRenderTask(this, j, hardwareBuffer);
            AtomicBoolean atomicBoolean = this.closed;
            Object result = "Vulkan stereo renderer is released";
            if (!atomicBoolean.get()) {
                // On the render thread the task runs inline, because posting to its own queue and
                // then waiting on the latch would never return.
                if (Thread.currentThread() == this.handler.getLooper().getThread()) {
                    if (!atomicBoolean.get()) {
                        result = task.invoke();
                    }
                } else {
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    AtomicReference atomicReference = new AtomicReference();
                    // If the post is refused, for instance when the looper is quitting, the fixed
                    // released message is returned instead of waiting.
                    if (this.handler.post(new ResultPostTask(atomicReference, this, countDownLatch, task, 1))) {
                        countDownLatch.await();
                        ResultBox box = (ResultBox) atomicReference.get();
                        result = box.value;
                        // A Failure result carries the task's exception, which is rethrown to the
                        // caller unchanged.
                        if (result instanceof Failure) {
                            throw ((Failure) result).cause;
                        }
                    }
                }
            }
            return (String) result;
        } catch (Throwable th) {
            // Rethrows any Throwable without wrapping, including checked ones such as an
            // InterruptedException from await.
            throw rethrow(th);
        }
    }

    public final Object withRenderer(Object obj, Transform transform) {
        synchronized (this.lock) {
            // After close the given default is returned and the transform never runs.
            if (this.closed.get()) {
                return obj;
            }
            this.useCount++;
        }
        try {
            long j = this.renderer.handle;
            // A zero handle means the native renderer is gone. useCount is still decremented by
            // the finally block.
            if (j == 0) {
                throw new IllegalStateException("Vulkan stereo renderer is released");
            }
            return transform.apply(Long.valueOf(j));
        } finally {
            releaseUse();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
