package com.nortevo.arctrl.arglasslib3dof;

import unnamed.FrameSource;
import unnamed.HeadTracker;
import unnamed.RenderFrame;

/**
 * Frames of a NativeRenderer: two eye viewports posed from the head tracker, paced by the
 * compositor's vsync.
 */
public final class TrackedFrameSource implements FrameSource {
    /** Half the interpupillary distance, metres. */
    public static final float HALF_IPD = 0.032f;
    /** Eye FOV tangents {left, right, top, bottom}: 46 degrees wide at 16:9. */
    public static final float[] EYE_FOV = {-0.4245f, 0.4245f, 0.2388f, -0.2388f};

    public final NativeRenderer renderer;
    public boolean started;

    public TrackedFrameSource(NativeRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void initSetGraphicContext(int id, long... args) {
        renderer.compositor.initGraphicContext(id, args);
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public RenderFrame acquireFrame() {
        if (!started) {
            throw new IllegalStateException("Rendering not started");
        }
        HeadTracker tracker = renderer.tracker();
        // A recenter request (volume key or dialog) re-centers the tracker, and the renderer
        // re-captures its scene origin from this frame.
        if (renderer.controller.inputState.volumeKeyPressed.getAndSet(false)) {
            if (tracker != null) {
                tracker.resetDisplay(false);
            }
            renderer.controller.ultrawideRenderer.firstFrame.set(true);
        }
        float[] head = tracker != null ? tracker.headPose() : new float[] {0f, 0f, 0f, 0f, 0f, 0f, 1f};
        return new TrackedFrame(renderer.compositor, head);
    }

    @Override
    public void waitFrame() {
        renderer.compositor.waitVsync();
    }

    @Override
    public void close() {
        started = false;
    }

    /** Pose of one eye: the head pose moved sideways along the head's own x axis. */
    public static float[] eyePose(float[] head, int eye) {
        float offset = eye == 0 ? -HALF_IPD : HALF_IPD;
        float qx = head[3];
        float qy = head[4];
        float qz = head[5];
        float qw = head[6];
        // The head's x axis in the world: the first column of its rotation matrix.
        float xx = 1f - 2f * (qy * qy + qz * qz);
        float xy = 2f * (qx * qy + qw * qz);
        float xz = 2f * (qx * qz - qw * qy);
        return new float[] {head[0] + offset * xx, head[1] + offset * xy, head[2] + offset * xz, qx, qy, qz, qw};
    }
}
