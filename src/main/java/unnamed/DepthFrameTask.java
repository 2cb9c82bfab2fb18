/*
 * A Runnable with two jobs on a StereoRenderer, chosen by which constructor built it: mode 0 shuts
 * the depth pipeline down and mode 1 processes one DepthFrame. Shutdown hands any frame id to the
 * host, closes the ZipDepth processor, drains and closes pending input slots, reports not-ready
 * and quits the worker thread. Processing runs the frame through the native processor and recycles
 * its pending buffer. It then either submits the result or hands the frame id back to the host,
 * and calls finish unless the frame was queued.
 */
package unnamed;

import android.util.Log;

import com.nortevo.arctrl.ZipDepthProcessor;

import java.util.ArrayList;
import java.util.Iterator;

public final class DepthFrameTask implements Runnable {
    public final int mode;
    public final DepthFrame frame;
    public final StereoRenderer processor;

    /**
     * The two constructors differ only in parameter order: (frame, renderer) gives mode 0 and
     * (renderer, frame) gives mode 1, so swapping the arguments changes what run() does.
     */
    public DepthFrameTask(DepthFrame arkData, StereoRenderer arkEngine) {
        this.mode = 0;
        this.frame = arkData;
        this.processor = arkEngine;
    }

    public DepthFrameTask(StereoRenderer arkEngine, DepthFrame arkData) {
        this.mode = 1;
        this.processor = arkEngine;
        this.frame = arkData;
    }

    @Override
    public final void run() {
        boolean nativeScheduled = false;
        int i = this.mode;
        StereoRenderer session = this.processor;
        DepthFrame depthFrame = this.frame;
        switch (i) {
            case 0:
                DepthFrame depthFrame2 = depthFrame;
                if (depthFrame2 != null) {
                    session.host.process(depthFrame2.id);
                }
                ZipDepthProcessor zipDepthProcessor = session.depthProcessor;
                if (zipDepthProcessor != null) {
                    zipDepthProcessor.close();
                }
                session.depthProcessor = null;
                ArrayList arrayList = new ArrayList();
                // Slots are only polled while queueLock is held; they are closed after the lock is
                // released, so close() never runs under it.
                synchronized (session.queueLock) {
                    while (true) {
                        InputSlotHolder buffer = (InputSlotHolder) session.pendingQueue.pollFirst();
                        if (buffer == null) {
                            break;
                        }
                        arrayList.add(buffer);
                    }
                }
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    ((InputSlotHolder) it.next()).close();
                }
                session.readyCallback.apply(Boolean.FALSE);
                session.workerThread.quitSafely();
                return;
            default:
                try {
                    try {
                        ZipDepthProcessor zipDepthProcessor2 = session.depthProcessor;
                        boolean processed;
                        // If the renderer is stopped or the processor has been cleared, native
                        // work is skipped and the frame id goes straight back to the host.
                        if (!session.stopped.get() && zipDepthProcessor2 != null) {
                            processed = session.processFrame(depthFrame, zipDepthProcessor2);
                        } else {
                            processed = false;
                        }
                        InputSlotHolder pendingBuffer = depthFrame.pendingBuffer;
                        depthFrame.pendingBuffer = null;
                        if (pendingBuffer != null) {
                            session.recycleBuffer(pendingBuffer);
                        }
                        if (processed) {
                            boolean queued = session.submitFrame(depthFrame);
                            if (!queued) {
                                session.host.process(depthFrame.id);
                            }
                            // Only a frame accepted by submitFrame counts as scheduled, which is
                            // the one case in which finish() is skipped below.
                            nativeScheduled = queued;
                        } else {
                            session.host.process(depthFrame.id);
                        }
                    } catch (Throwable error) {
                        Log.e("ArctrlMirrorDepth", "Failed to process native ZipDepth frame id=" + depthFrame.id, error);
                        if (!session.stopped.get()) {
                            EventDispatcher messageDispatcher = session.dispatcher;
                            String message = error.getMessage();
                            // Exceptions without a message fall back to their class's simple name.
                            if (message == null) {
                                message = error.getClass().getSimpleName();
                            }
                            messageDispatcher.handle("Native depth frame processing failed: " + message);
                        }
                        session.host.process(depthFrame.id);
                    }
                } finally {
                    // Repeats the detach-and-recycle in case an exception was thrown before the
                    // first one ran; because detaching sets the field to null, the buffer is
                    // recycled at most once.
                    InputSlotHolder pendingBuffer2 = depthFrame.pendingBuffer;
                    depthFrame.pendingBuffer = null;
                    if (pendingBuffer2 != null) {
                        session.recycleBuffer(pendingBuffer2);
                    }
                    if (!nativeScheduled) {
                        session.finish();
                    }
                }
                return;
        }
    }
}
