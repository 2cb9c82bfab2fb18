/*
 * Wraps a native Vulkan mirror renderer behind a single long handle, where zero means released.
 * Every method is synchronized on the instance, so close cannot run in the middle of a render or
 * surface call. After close, calls return a message string instead of reaching native code.
 */
package com.nortevo.arctrl;

import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.view.Surface;

public final class VulkanMirrorRenderer implements AutoCloseable {
    public long handle;

    static {
        System.loadLibrary("arctrl_mirror");
    }

    public VulkanMirrorRenderer() {
        super();
        this.handle = this.nativeCreate();
    }

    /**
     * Returns the native result string, or a fixed message once released.
     */
    public final synchronized String setSurface(Surface surface) {
        String result;
        long handle = this.handle;
        if (handle == 0) {
            result = "Vulkan renderer is released";
        } else {
            result = this.nativeSetSurface(handle, surface);
        }

        return result;
    }

    public final synchronized String renderHardwareBuffer(HardwareBuffer buffer, Rect rect, int orientation, int width, int height) {
        String result;
        if (this.handle == 0) {
            result = "Vulkan renderer is released";
        } else {
            // The Rect is passed as its four edge coordinates.
            result = this.nativeRenderHardwareBuffer(this.handle, buffer, rect.left, rect.top, rect.right, rect.bottom, orientation, width, height);
        }

        return result;
    }

    @Override  // java.lang.AutoCloseable
    public final synchronized void close() {
        long handle = this.handle;
        // The handle is cleared before the native release, so a second close finds zero and does
        // nothing.
        this.handle = 0;
        if (handle != 0) {
            this.nativeRelease(handle);
        }
    }

    private final native long nativeCreate();

    private final native void nativeRelease(long p0);

    private final native String nativeRenderHardwareBuffer(long p0, HardwareBuffer p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8);

    private final native String nativeSetSurface(long p0, Surface p1);
}
