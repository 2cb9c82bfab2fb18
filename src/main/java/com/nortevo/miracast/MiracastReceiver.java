/*
 * Wraps a native Miracast sink session held as a long handle; zero means closed. The constructor
 * picks video and HEVC decoders, computes the physical screen size and creates the session. Native
 * callbacks (onNative*) post to the main looper; the matching dispatch* methods drop the event if
 * the receiver has closed, and otherwise forward it to the ChannelCallback. Input methods forward
 * to native code under the object monitor. closeAfter cancels the session on the calling thread
 * and finishes the close on a shared background thread.
 */
package com.nortevo.miracast;

import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AddressDialogListener;
import unnamed.ChannelCallback;
import unnamed.CodecSupport;
import unnamed.HevcDecoderSelector;
import unnamed.MathUtils;
import unnamed.MiracastDecoderMode;
import unnamed.ReceiverTask2;

public final class MiracastReceiver implements AutoCloseable {
    /**
     * One thread shared by all receivers, so nativeClose calls run off the caller's thread, one at
     * a time, in the order they were submitted.
     */
    private static final ExecutorService cleanup = Executors.newSingleThreadExecutor();
    private final ChannelCallback listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Guarded by this object's monitor.
     */
    private long handle;

    private MiracastReceiver(final Surface surface, Display display, int w, int h, int fps, MiracastDecoderMode mode, final String hevcDecoderResolveName, ChannelCallback listener, final String deviceName, final String deviceMac) {
        this.listener = listener;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        final int physicalWidth = physicalExtent(metrics.widthPixels, metrics.xdpi, metrics.densityDpi);
        final int physicalHeight = physicalExtent(metrics.heightPixels, metrics.ydpi, metrics.densityDpi);
        final String videoDecoderResolveName = mode.codecName;
        final String[] videoDecoderNames = MathUtils.buildDecoderOptions(mode.codecInfo, videoDecoderResolveName);
        MediaCodecInfo hevcDecoder = CodecSupport.findCodecInfo(hevcDecoderResolveName, "video/hevc");
        // Keep the HEVC decoder only if it supports this mode and the Main10 profile (2)
        boolean hasMain10 = false;
        // If the size and rate check fails, the profile loop is skipped and the HEVC decoder is
        // dropped below.
        if (CodecSupport.supportsVideoSize(hevcDecoder, "video/hevc", w, h, fps)) {
            for (MediaCodecInfo.CodecProfileLevel level : hevcDecoder.getCapabilitiesForType("video/hevc").profileLevels) {
                if (level.profile == 2) {
                    hasMain10 = true;
                    break;
                }
            }
        }
        if (!hasMain10) {
            hevcDecoder = null;
        }
        // hevcDecoder is null here when it lacked Main10 or failed the size check.
        final String[] hevcDecoderNames = MathUtils.buildDecoderOptions(hevcDecoder, hevcDecoderResolveName);
        final int[] wfdMasks = mode.wfdMasks;
        final int hdcpPort = mode.level;
        final int hevcPort = mode.profiles;
        final int[] customMode = mode.customMode;
        // The native session receives the output surface plus every decoder option and mode
        // setting computed above.
        this.handle = nativeCreate(surface, videoDecoderResolveName, hevcDecoderResolveName,
                videoDecoderNames, hevcDecoderNames, wfdMasks, hdcpPort, hevcPort, customMode, w, h, fps, physicalWidth, physicalHeight, deviceName, deviceMac);
    }

    /**
     * Chooses the mode with the hardware flag set to true. The frame rate comes from the mode's
     * custom entry when its width and height match the request; otherwise it is the display
     * refresh rate rounded and capped at 60. Example: 59.94 Hz gives 60, 90 Hz gives 60, 50 Hz
     * gives 50.
     */
    public static HevcDecoderSelector carLinkVideoMode(Display display, int w,
                                               int h, boolean hevcDecoderAuto) {
        MiracastDecoderMode mode =
                MiracastDecoderMode.selectHardwareMode(display, w, h, true);
        int fps;
        if (mode.customMode[0]==w && mode.customMode[1]==h) {
            fps = mode.customMode[2];
        } else {
            fps = Math.min(60, Math.round(display.getRefreshRate()));
        }
        return new HevcDecoderSelector(mode, w, h, fps, hevcDecoderAuto);
    }

    /**
     * Unpacks a HevcDecoderSelector, typically one built by carLinkVideoMode, into the private
     * constructor.
     */
    public static MiracastReceiver connect(Surface surface, Display display,
                                           HevcDecoderSelector selected,
                                           ChannelCallback listener,
                                           String deviceName, String deviceMac) {
        return new MiracastReceiver(surface, display,
                selected.width, selected.height, selected.frameRate,
                selected.codecFilter, selected.hevcDecoderName,
                listener, deviceName, deviceMac);
    }

    public static void deliverHdrMetadata(MiracastReceiver receiver, boolean supported) {
        receiver.dispatchHdrMetadata(supported);
    }

    public static void noop() {
        ignoreClose();
    }

    private static void ignoreClose() {
    }

    private static void closeNative(long h, Runnable afterClose) {
        try {
            nativeClose(h);
        } finally {
            afterClose.run();
        }
    }

    /**
     * The handle is checked under the monitor, but the listener is called outside it. Events
     * posted before close but run after it are dropped.
     */
    private void dispatchHdrMetadata(final boolean supported) {
        synchronized (this) {
            if (this.handle == 0) return;
        }
        this.listener.setEnabled(supported);
    }

    private void dispatchState(int eventType, String peerDeviceName, int p2pPort, int maxThroughput) {
        synchronized (this) {
            if (this.handle == 0) return;
        }
        this.listener.onMessage(eventType, peerDeviceName, p2pPort, maxThroughput);
    }

    private void dispatchVideoMode(boolean supported, int width, int height) {
        synchronized (this) {
            if (this.handle == 0) return;
        }
        // The argument order (width, supported, height) follows the listener's signature, not this
        // method's.
        this.listener.onEvent(width, supported, height);
    }

    /**
     * Posted to the main looper like the other native callbacks, so listener calls always happen
     * on the main thread.
     */
    private void onNativeHdrMetadata(final boolean hdrSupported) {
        this.main.post(new AddressDialogListener(this, hdrSupported, 1));
    }

    private void onNativeState(final int eventType, final String peerDeviceName, final int p2pPort, final int maxThroughput) {
        this.main.post(new Runnable() {
            @Override
            public final void run() {
                dispatchState(eventType, peerDeviceName, p2pPort, maxThroughput);
            }
        });
    }

    private void onNativeVideoMode(final boolean supported, final int width, final int height) {
        this.main.post(new Runnable() {
            @Override
            public final void run() {
                dispatchVideoMode(supported, width, height);
            }
        });
    }

    /**
     * Converts a pixel count to hundredths of an inch (pixels * 100 / dpi). Example: 1920 px at
     * 160 dpi gives 1200.
     */
    private static int physicalExtent(int pixels, float dpi, int densityDpi) {
        // A NaN, infinite or nonpositive dpi falls back to densityDpi, which is raised to at least
        // 1, so the division never uses a bad value.
        if (Float.isNaN(dpi) || Float.isInfinite(dpi) || dpi <= 0.0f) {
            dpi = Math.max(1, densityDpi);
        }
        long mm = Math.round((pixels * 100.0f) / dpi);
        // Clamped to 1..32767, which fits a signed 16-bit value.
        return (int) Math.max(1, Math.min(32767, mm));
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        closeAfter(new ReceiverTask2(0));
    }

    /**
     * The handle is swapped to 0 under the monitor, so only one caller closes the session; any
     * later caller runs afterClose at once on its own thread. nativeCancel runs on the calling
     * thread, and nativeClose runs on the cleanup thread, where afterClose follows even if
     * nativeClose throws.
     */
    public void closeAfter(final Runnable afterClose) {
        long handle;
        synchronized (this) {
            handle = this.handle;
            this.handle = 0;
        }
        if (handle == 0) {
            afterClose.run();
            return;
        }
        final long h = handle;
        nativeCancel(h);
        cleanup.execute(new Runnable() {
            @Override
            public final void run() {
                closeNative(h, afterClose);
            }
        });
    }

    /**
     * The input methods hold the monitor, so closeAfter waits for an in-flight native input call
     * before clearing the handle and cancelling.
     */
    public synchronized void key(int scanCode, boolean down) {
        if (this.handle != 0) {
            nativeKey(this.handle, scanCode, down);
        }
    }

    public synchronized void mouse(int x, int y, int deltaX, int deltaY, int buttons) {
        if (this.handle != 0) {
            nativeMouse(this.handle, x, y, deltaX, deltaY, buttons);
        }
    }

    public synchronized void p2pPeer(String deviceName, String deviceMac, int wpsMethod, boolean pinRequired) {
        if (this.handle != 0) {
            nativePeer(this.handle, deviceName, deviceMac, wpsMethod, pinRequired);
        }
    }

    public synchronized void releaseInput() {
        if (this.handle != 0) {
            nativeReleaseInput(this.handle);
        }
    }

    public synchronized void touch(int[] touchX, int[] touchY, int[] touchAction, boolean[] touching) {
        if (this.handle != 0) {
            nativeTouch(this.handle, touchX, touchY, touchAction, touching);
        }
    }

    /**
     * Public convenience constructor: fps comes from the display rate capped at 60, the mode is
     * chosen with the hardware flag false, and no HEVC decoder name, device name or MAC is
     * supplied.
     */
    public MiracastReceiver(Surface surface, Display display, int w, int h, ChannelCallback listener) {
        this(surface, display, w, h, Math.min(60, Math.round(display.getRefreshRate())),
                MiracastDecoderMode.selectHardwareMode(display, w, h, false), null, listener, null, null);
    }

    private static native void nativeCancel(long handle);

    private static native void nativeClose(long handle);

    private native long nativeCreate(Surface surface, String videoDecoderResolveName, String hevcDecoderResolveName, String[] videoDecoderNames, String[] hevcDecoderNames, int[] wfdMasks, int hdcpPort, int hevcPort, int[] customMode, int width, int height, int fps, int physicalWidth, int physicalHeight, String deviceName, String deviceMac);

    private static native void nativeKey(long handle, int scanCode, boolean down);

    private static native void nativeMouse(long handle, int x, int y, int deltaX, int deltaY, int buttons);

    private static native void nativePeer(long handle, String deviceName, String deviceMac, int wpsMethod, boolean pinRequired);

    private static native void nativeReleaseInput(long handle);

    private static native void nativeTouch(long handle, int[] touchX, int[] touchY, int[] touchAction, boolean[] touching);

    /**
     * Public static query that needs no session handle.
     */
    public static native int[] nativeVideoModes(int preferredWidth, int preferredHeight, int preferredFrameRate, boolean allHevc);

    static {
        System.loadLibrary("miracast_receiver");
    }
}
