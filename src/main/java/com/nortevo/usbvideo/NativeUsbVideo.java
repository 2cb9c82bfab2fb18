/*
 * Declares the native entry points of the usb_video library behind one shared instance; the static
 * block loads the library when the class initializes, before any method can run. The sender and
 * receiver calls return long handles, which the caller then passes to state, inputSurface, pushPcm
 * and close.
 */
package com.nortevo.usbvideo;

import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * JNI 绑定：调用 `libusb_video.so`。
 */
public final class NativeUsbVideo {
    /**
     * Sole instance, since the constructor is private.
     */
    public static final NativeUsbVideo INSTANCE = new NativeUsbVideo();

    static {
        System.loadLibrary("usb_video");
    }

    private NativeUsbVideo() {}

    /** 关闭句柄。 */
    public final native void close(long handle);

    /** 从句柄取 [Surface]。 */
    public final native Surface inputSurface(long handle);

    public final native int[] probe(int fd, int vendorId, int productId);

    public final native void pushPcm(long handle, ByteBuffer buf, int offset, int len, long ptsUs);

    public final native long receiver(int fd, int width, int height, Surface inputSurface, int udpPort,
                                      int usbAudioSampleRate, int usbAudioChannels, String[] options);

    public final native long sender(int fd, int width, int height, int fps, int bitrateBps, String bind,
                                    boolean audio);

    public final native int state(long handle);

    public final native boolean switchAccessory(int fd, String manufacturer, String model);
}
