package unnamed;

import android.content.Context;
import android.hardware.HardwareBuffer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;

import com.nortevo.arctrl.ZipDepthProcessor;

import java.util.ArrayDeque;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The 2D-to-3D depth pipeline of a stereo session. WorkerTask kind 10 loads the depth processor
 * on the worker thread; each frame is copied into an input slot by the submitting thread, run
 * through the model by DepthFrameTask on the worker thread and drawn on the render thread
 * (DepthFrame, BridgeCallback kind 4). One frame is in flight at a time; others are dropped.
 */
public final class StereoRenderer implements AutoCloseable {
    public final Context context;
    public final VulkanStereoDepthHost host;
    public final Transform readyCallback;
    public final EventDispatcher dispatcher;
    public final HandlerThread workerThread;
    public final Handler handler;
    public final AtomicBoolean stopped = new AtomicBoolean(false);
    public final AtomicLong completedCount = new AtomicLong();
    public final Object stateLock = new Object();
    public final Object queueLock = new Object();
    /** Free input slots of the current processor. */
    public final ArrayDeque pendingQueue = new ArrayDeque();
    public volatile ZipDepthProcessor depthProcessor;
    /** The frame on screen; its id is released when the next one replaces it. */
    public DepthFrame pendingFrame;
    public boolean busy;

    public StereoRenderer(Context context, VulkanStereoDepthHost host, Transform readyCallback, EventDispatcher dispatcher) {
        this.context = context;
        this.host = host;
        this.readyCallback = readyCallback;
        this.dispatcher = dispatcher;
        this.workerThread = new HandlerThread("ArctrlMirrorDepth");
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper());
    }

    /**
     * Returns null when the frame was taken (or dropped because one is in flight), else an error.
     */
    public final String submit(long frameId, HardwareBuffer buffer, int width, int height) {
        ZipDepthProcessor processor = depthProcessor;
        if (stopped.get() || processor == null) {
            return "Depth pipeline is not ready";
        }
        synchronized (stateLock) {
            if (busy) {
                host.process(frameId);
                return null;
            }
            busy = true;
        }
        DepthFrame frame = new DepthFrame(this, frameId, width, height);
        try {
            InputSlotHolder slot;
            synchronized (queueLock) {
                slot = (InputSlotHolder) pendingQueue.pollFirst();
            }
            if (slot == null) {
                slot = new InputSlotHolder(ZipDepthProcessor.createInputSlot(processor.handle));
            }
            frame.pendingBuffer = slot;
            frame.source = buffer;
            String error = (String) host.withRenderer("Vulkan stereo renderer is released", frame);
            frame.source = null;
            if (error == null && handler.post(new DepthFrameTask(this, frame))) {
                return null;
            }
            recycleBuffer(slot);
            host.process(frameId);
            finish();
            return error != null ? error : "Depth pipeline is stopped";
        } catch (RuntimeException e) {
            frame.source = null;
            finish();
            throw e;
        }
    }

    /** Runs the model on the slot; a native error is thrown so DepthFrameTask reports it. */
    public final boolean processFrame(DepthFrame frame, ZipDepthProcessor processor) {
        long start = SystemClock.elapsedRealtimeNanos();
        String error = (String) host.withRenderer("Vulkan stereo renderer is released", new DepthProcessorCall(processor, frame.id, frame.pendingBuffer));
        frame.qnnStageMs = (SystemClock.elapsedRealtimeNanos() - start) / 1_000_000.0;
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return true;
    }

    /** Queues the draw; false when the renderer is already closed. */
    public final boolean submitFrame(DepthFrame frame) {
        if (host.closed.get()) {
            return false;
        }
        host.runOnRenderThread(frame);
        return true;
    }

    public final void recycleBuffer(InputSlotHolder slot) {
        if (!stopped.get()) {
            synchronized (queueLock) {
                pendingQueue.addLast(slot);
            }
            return;
        }
        slot.close();
    }

    public final void finish() {
        synchronized (stateLock) {
            busy = false;
        }
    }

    public final void finishFrame() {
        finish();
    }

    public final void reportStatus(String status) {
        Log.i("ArctrlMirrorDepth", status);
    }

    public static boolean shouldLog(long completed) {
        return completed <= 3L || completed % 300L == 0L;
    }

    public static String format(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /** Stops taking frames; the worker thread then releases the shown frame, processor and slots. */
    @Override
    public final void close() {
        if (!stopped.compareAndSet(false, true)) {
            return;
        }
        DepthFrame shown;
        synchronized (stateLock) {
            shown = pendingFrame;
            pendingFrame = null;
        }
        handler.post(new DepthFrameTask(shown, this));
    }
}
