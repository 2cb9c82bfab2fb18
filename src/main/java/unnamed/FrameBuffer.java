/*
 * Mutable holder for a bitmap and its width and height.
 */
package unnamed;

import android.graphics.Bitmap;

public final class FrameBuffer {
    public Bitmap bitmap;
    public int width;
    public int height;

    public FrameBuffer() {}
}
