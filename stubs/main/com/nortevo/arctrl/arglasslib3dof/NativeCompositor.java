// Stand-in for the GPU part of the vendor 3DoF compositor: no GPU; keeps the output surface, counts frames and paces them to the display rate.
package com.nortevo.arctrl.arglasslib3dof;

import android.view.Surface;

/**
 * The compositor's GPU side: the output surface, the app's graphics context, two eye layers per
 * frame and vsync pacing.
 */
public final class NativeCompositor {
    public volatile Surface surface;
    public volatile int refreshRate = 60;
    public volatile boolean singleBuffer;
    public int graphicsApi;
    public long[] graphicContext;
    public long submittedFrames;
    public long lastVsyncNanos;

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void initGraphicContext(int type, long[] handles) {
        this.graphicsApi = type;
        this.graphicContext = handles.clone();
    }

    /** Eye layer (texture array slice) per viewport. */
    public int layerFor(int viewport) {
        return viewport;
    }

    /** Composites the drawn layers to the surface; false when no surface is attached. */
    public synchronized boolean submit() {
        if (surface == null) {
            return false;
        }
        submittedFrames++;
        return true;
    }

    /** Blocks until the next vsync of the output display. */
    public void waitVsync() {
        long period = 1_000_000_000L / Math.max(1, refreshRate);
        long next = lastVsyncNanos + period;
        long now = System.nanoTime();
        if (next > now) {
            try {
                Thread.sleep((next - now) / 1_000_000L, (int) ((next - now) % 1_000_000L));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            now = next;
        }
        lastVsyncNanos = now;
    }

    public synchronized String stats() {
        return "submittedFrames=" + submittedFrames + " refreshRate=" + refreshRate + " singleBuffer=" + singleBuffer
                + " surface=" + (surface != null);
    }
}
