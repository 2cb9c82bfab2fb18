package unnamed;

/**
 * One compositor frame: the eye viewports to draw into, with the head pose and per-eye poses and
 * FOV tangents sampled for it. Poses are {x, y, z, qx, qy, qz, qw}; FOV is {left, right, top,
 * bottom} tangents. Submit hands the drawn frame back; close releases it either way.
 */
public interface RenderFrame extends AutoCloseable {
    int getViewportCount();

    int getMultiviewLayer(int viewport);

    long getColorTexture();

    int getTextureTarget();

    int getWidth();

    int getHeight();

    float[] getHeadPose();

    float[] getEyePose(int viewport);

    float[] getSourceFov(int viewport);

    void submit();

    @Override
    void close();
}
