/*
 * Wraps one native screen-mirroring session, identified by a long handle that is nonzero while the
 * session is open. The constructor creates the session. startSurfaceInput starts it, returns the
 * Surface to render into and records the negotiated width, height and fps. sendPcmAudio feeds
 * audio while the session is open; cancel and close end it. The lock guards handle and surface, so
 * the native calls made under it never see a handle that close has already released. Native errors
 * are posted to the main looper, while native input reaches onInput on the calling thread.
 */
package com.nortevo.arctrl.miracast;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;

import unnamed.ConstructorMarker;
import unnamed.DispatchTask3;
import unnamed.MirrorCompanion;
import unnamed.ResultConverter;
import unnamed.Transform;
import unnamed.UnitValue;

public final class MiracastScreenMirror implements AutoCloseable {
    public static final MirrorCompanion Companion = new MirrorCompanion();
    private final Transform onError;
    private final Transform onInput;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private Surface surface;
    /**
     * Zero means closed or never created; close sets it to zero under the lock, and every native
     * call re-reads it first.
     */
    private long handle;
    /**
     * width, height and fps stay 0 until startSurfaceInput succeeds, and they are read without the
     * lock.
     */
    private int width;
    private int height;
    private int fps;

    public MiracastScreenMirror(String deviceName, int listenPort, boolean hdrOutput, Transform onError, Transform onInput) {
        this.onError = onError;
        this.onInput = onInput;
        this.handle = nativeCreate(deviceName, listenPort, hdrOutput);
    }

    // Default-arguments constructor: bit 4 defaults hdrOutput, bit 16 defaults onInput
    public MiracastScreenMirror(String deviceName, int listenPort, boolean hdrOutput, Transform onError, Transform onInput, int defaults, ConstructorMarker marker) {
        // Example: defaults = 4 forces hdrOutput false but keeps onInput; defaults = 20 (4 | 16)
        // also replaces onInput with a ResultConverter(20).
        this(deviceName, listenPort, (defaults & 4) != 0 ? false : hdrOutput, onError, (defaults & 16) != 0 ? new ResultConverter(20) : onInput);
    }

    private static final UnitValue ignoreInput(int[] input) {
        return UnitValue.INSTANCE;
    }

    public static UnitValue consumeInts(int[] input) {
        return ignoreInput(input);
    }

    public static void dispatchError(MiracastScreenMirror mirror, String message) {
        deliverError(mirror, message);
    }

    /**
     * Native code calls this from its own thread; the message is wrapped in a task and posted to
     * the main looper instead of being handled on the caller's thread.
     */
    private final void onNativeError(String message) {
        this.main.post(new DispatchTask3(20, this, message));
    }

    // Reports the error only while the mirror is still open
    private static final void deliverError(MiracastScreenMirror mirror, String message) {
        boolean open;
        synchronized (mirror.lock) {
            open = mirror.handle != 0L;
        }
        // The callback runs outside the lock, so onError may call close or cancel without blocking
        // on the lock.
        if (open) {
            mirror.onError.invoke(message);
        }
    }

    /**
     * Unlike errors, input is neither posted nor checked against the handle; it runs on whichever
     * thread the native side uses.
     */
    private final void onNativeInput(int[] input) {
        this.onInput.invoke(input);
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getFps() {
        return this.fps;
    }

    public final void sendPcmAudio(ByteBuffer data, int dataLength, long presentationTimeUs) {
        synchronized (this.lock) {
            long handle = this.handle;
            if (handle != 0) {
                nativePcm(handle, data, dataLength, presentationTimeUs);
            }
        }
    }

    public final Surface startSurfaceInput() {
        long handle;
        synchronized (this.lock) {
            handle = this.handle;
            if (handle == 0) {
                throw new IllegalStateException("Check failed.".toString());
            }
        }
        // nativeStart runs outside the lock, so cancel or close on another thread can proceed
        // meanwhile; the handle is captured here and compared afterwards.
        Surface startSurface = nativeStart(handle);
        synchronized (this.lock) {
            // A different handle means close ran during the start, so the new surface is released
            // and the caller gets an exception instead of a dead surface.
            if (this.handle != handle) {
                startSurface.release();
                throw new IllegalStateException("Miracast start cancelled".toString());
            }
            this.surface = startSurface;
            int[] iArr = new int[3];
            // The native side fills the array as {width, height, fps}.
            nativeFormat(handle, iArr);
            this.width = iArr[0];
            this.height = iArr[1];
            this.fps = iArr[2];
        }
        return startSurface;
    }

    public final void cancel() {
        synchronized (this.lock) {
            long handle = this.handle;
            if (handle != 0) {
                // cancel leaves the handle set, so close is still required to release the session.
                nativeCancel(handle);
            }
        }
    }

    @Override // java.lang.AutoCloseable
    public void close() {
        long handle;
        Surface surface;
        synchronized (this.lock) {
            handle = this.handle;
            surface = this.surface;
            // Clearing both fields under the lock lets only the first close release anything;
            // later calls see 0 and return.
            this.handle = 0;
            this.surface = null;
        }
        if (handle != 0) {
            try {
                nativeRelease(handle);
            } finally {
                if (surface != null) {
                    surface.release();
                }
            }
        }
    }

    private final native void nativeCancel(long handle);

    private final native long nativeCreate(String deviceName, int listenPort, boolean hdrOutput);

    private final native void nativeFormat(long handle, int[] format);

    private final native void nativePcm(long handle, ByteBuffer data, int dataLength, long presentationTimeUs);

    private final native void nativeRelease(long handle);

    private final native Surface nativeStart(long handle);

    static {
        // Loaded in the static initializer, so the library is present before any native method can
        // be called.
        System.loadLibrary("arctrl_mirror");
    }
}
