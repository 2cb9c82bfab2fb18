package com.nortevo.arctrl.arglasslib3dof;

import unnamed.RenderFrame;

/**
 * One compositor frame of two eye layers, sized 1920x1080 per eye, with the head pose it was
 * acquired at.
 */
public final class TrackedFrame implements RenderFrame {
    public final NativeCompositor compositor;
    public final float[] headPose;
    public boolean submitted;

    public TrackedFrame(NativeCompositor compositor, float[] headPose) {
        this.compositor = compositor;
        this.headPose = headPose;
    }

    @Override
    public int getViewportCount() {
        return 2;
    }

    @Override
    public int getMultiviewLayer(int viewport) {
        return compositor.layerFor(viewport);
    }

    @Override
    public long getColorTexture() {
        return 0L;
    }

    @Override
    public int getTextureTarget() {
        // GL_TEXTURE_2D_ARRAY: one layer per eye.
        return 0x8C1A;
    }

    @Override
    public int getWidth() {
        return 1920;
    }

    @Override
    public int getHeight() {
        return 1080;
    }

    @Override
    public float[] getHeadPose() {
        return headPose.clone();
    }

    @Override
    public float[] getEyePose(int viewport) {
        return TrackedFrameSource.eyePose(headPose, viewport);
    }

    @Override
    public float[] getSourceFov(int viewport) {
        return TrackedFrameSource.EYE_FOV.clone();
    }

    @Override
    public void submit() {
        submitted = compositor.submit();
    }

    @Override
    public void close() {
    }
}
