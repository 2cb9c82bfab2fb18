package com.nortevo.arctrl.arglasslib3dof;

import android.content.Context;
import android.view.Surface;

import java.util.concurrent.CountDownLatch;

import unnamed.DeviceInfo;
import unnamed.DisplayHandle;
import unnamed.FrameSource;
import unnamed.HeadTracker;
import unnamed.RenderBackend;
import unnamed.UltrawideController;

/**
 * The 3DoF renderer of a spatial session: it poses the two eye views with the head tracker of the
 * connected glasses and hands them to the compositor (NativeCompositor) that draws to the glasses
 * output surface.
 */
public final class NativeRenderer implements AutoCloseable {
    public final UltrawideController controller;
    public final NativeCompositor compositor = new NativeCompositor();
    /** Opens when an output surface is attached or the cooperative display is ready. */
    public final CountDownLatch outputStarted = new CountDownLatch(1);
    public RenderBackend graphicsApi = RenderBackend.OPEN_GLES;
    public volatile DisplayHandle display;
    public volatile boolean cancelled;
    public volatile boolean closed;

    public NativeRenderer(UltrawideController controller) {
        this.controller = controller;
    }

    public void setGraphicsApi(RenderBackend api) {
        graphicsApi = api;
    }

    public void setSingleBufferMode(boolean singleBuffer) {
        compositor.singleBuffer = singleBuffer;
    }

    public void setPreferredDisplayRefreshRate(int hz) {
        if (hz > 0) {
            compositor.refreshRate = hz;
        }
    }

    public void attach(Surface surface) {
        compositor.setSurface(surface);
        outputStarted.countDown();
    }

    public void detach() {
        compositor.setSurface(null);
    }

    /** A frame source for the render thread; frames carry the current head pose. */
    public FrameSource rendering() {
        return new TrackedFrameSource(this);
    }

    /** The glasses must report an IMU for 3DoF tracking. */
    public void validate(DeviceInfo info) {
        if (!info.features.contains(unnamed.ArCapability.IMU)) {
            throw new IllegalArgumentException(info.name + " has no IMU for 3DoF tracking");
        }
    }

    public void initialize(DisplayHandle display) {
        if (closed) {
            throw new IllegalStateException("Renderer closed");
        }
        this.display = display;
    }

    public HeadTracker tracker() {
        DisplayHandle current = display;
        return current != null ? current.tracker : null;
    }

    public void releaseInput() {
        display = null;
    }

    /** Waits for the output to start; returns early when the start is cancelled. */
    public void awaitOutputStarted() throws InterruptedException {
        outputStarted.await();
    }

    /** Blocks until the next vsync of the glasses display (single-buffer rendering needs it). */
    public void awaitDisplayVsync() {
        compositor.waitVsync();
    }

    public void signalOneDpReady() {
        outputStarted.countDown();
    }

    public void cancelPendingStart() {
        cancelled = true;
        outputStarted.countDown();
    }

    public void cancelOneStartup() {
        cancelled = true;
    }

    /** Returns null when the cooperative output is set up, else an error text. */
    public String initializeOne(Context context, boolean doubleBuffer, OneCooperativeDeviceRuntime runtime) {
        if (cancelled || closed) {
            return "One startup cancelled";
        }
        compositor.singleBuffer = !doubleBuffer;
        return null;
    }

    public String stats() {
        return compositor.stats() + " api=" + graphicsApi + " tracking=" + (tracker() != null);
    }

    /** Describes the renderer state for a diagnostics snapshot in dir. */
    public String dumpFault(String dir) {
        return "dir=" + dir + " closed=" + closed + " cancelled=" + cancelled + " " + stats();
    }

    @Override
    public void close() {
        closed = true;
        detach();
        releaseInput();
        outputStarted.countDown();
    }
}
