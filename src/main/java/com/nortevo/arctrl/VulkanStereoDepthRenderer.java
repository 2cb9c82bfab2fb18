/*
 * Wraps a native Vulkan stereo-depth renderer through a volatile handle, where zero means
 * released. The methods are not synchronized. Each one reads the handle once into a local and uses
 * that value for both the check and the native call. Methods that return a String give a fixed
 * message once released. releaseFrame and setDecoderFrame silently do nothing in that state.
 */
package com.nortevo.arctrl;

import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.view.Surface;

import unnamed.StereoDepthEffect;
import unnamed.StereoFormat;

public final class VulkanStereoDepthRenderer implements AutoCloseable {
    public volatile long handle;

    static {
        System.loadLibrary("arctrl_mirror");
    }

    public VulkanStereoDepthRenderer(float defaultDepthStrength) {
        // Width 672, height 384 and 30 are fixed here. Only the default depth strength comes from
        // the caller.
        this.handle = this.nativeCreate(672, 384, 30, defaultDepthStrength);
    }

private final native long nativeCreate(int width, int height, int fps, float defaultDepthStrength);

    private final native void nativeRelease(long handle);

    private final native String nativeSetSurface(long handle, Surface surface);

    /**
     * The Rect is flattened into left, top, right and bottom by setDecoderFrame.
     */
    private final native void nativeSetDecoderFrame(long handle, long frameId, int left, int top,
            int right, int bottom, int rotation, int renderWidth, int renderHeight);

    private final native String nativeSubmitDepthRender(long handle, long currentSequence);

    private final native void nativeReleaseFrame(long handle, long sequence);

    private final native String nativeSetStereoDepthEffect(long handle, int effect);

    private final native String nativeSetContentFormat(long handle, int format);

    private final native String nativeSetCropToFill(long handle, boolean enabled,
            float distortionAspect, float depthFit, float depthFly);

    private final native String nativeRenderFlatStartupFrame(long handle, long frameId,
            HardwareBuffer buffer);

    public final void releaseFrame(long sequence) {
        long h = this.handle;
        if (h != 0L) {
            // After close, frame releases are dropped silently.
            nativeReleaseFrame(h, sequence);
        }
    }

    public final String renderFlatStartupFrame(long frameId, HardwareBuffer buffer) {
        long h = this.handle;
        if (h == 0L) {
            return "Vulkan stereo renderer is released";
        }
        return nativeRenderFlatStartupFrame(h, frameId, buffer);
    }

    public final String setSurface(Surface surface) {
        long h = this.handle;
        if (h == 0L) {
            return "Vulkan stereo renderer is released";
        }
        return nativeSetSurface(h, surface);
    }

    public final void setDecoderFrame(long frameId, Rect rect, int rotation, int renderWidth, int renderHeight) {
        long h = this.handle;
        if (h != 0L) {
            nativeSetDecoderFrame(h, frameId, rect.left, rect.top, rect.right, rect.bottom, rotation, renderWidth, renderHeight);
        }
    }

    public final String submitDepthRender(long currentSequence) {
        long h = this.handle;
        if (h == 0L) {
            return "Vulkan stereo renderer is released";
        }
        return nativeSubmitDepthRender(h, currentSequence);
    }

    public final String setStereoDepthEffect(StereoDepthEffect effect) {
        long h = this.handle;
        if (h == 0L) {
            return "Vulkan stereo renderer is released";
        }
        // The enum's nativeValue is what reaches native code, not its ordinal.
        return nativeSetStereoDepthEffect(h, effect.nativeValue);
    }

    public final String setContentFormat(StereoFormat format) {
        long h = this.handle;
        if (h == 0L) {
            return "Vulkan stereo renderer is released";
        }
        return nativeSetContentFormat(h, format.nativeValue);
    }

    public final String setCropToFill(float aspect) {
        long h = this.handle;
        if (h == 0L) {
            return "Vulkan stereo renderer is released";
        }
        // Always passes enabled as false and 1 for both depth parameters. Only the aspect comes
        // from the caller.
        return nativeSetCropToFill(h, false, aspect, 1f, 1f);
    }

    @Override
    public final void close() {
            long h = this.handle;
            // The handle is zeroed before nativeRelease, so repeated close calls release the
            // native object once.
            this.handle = 0L;
            if (h != 0L) {
                nativeRelease(h);
            }
        }
}
