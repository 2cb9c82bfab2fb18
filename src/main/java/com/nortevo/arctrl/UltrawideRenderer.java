/*
 * Drives a stereo spatial render loop on its own handler thread, feeding frames from an Android
 * SurfaceTexture into a native renderer backed by a private EGL context. initialize sets up EGL,
 * creates the native side and hands a Surface to outputSink, and release tears it all down. Once a
 * frame has arrived, renderLoop starts a FrameSource session and draws through drawFrame.
 * drawFrame takes a RenderFrame, fills eyeParams through updateSceneOrigin, and calls nativeDraw.
 * Failures go to errorSink unless the renderer has already been released. All the mutable fields
 * below are meant to be touched only from renderThread.
 */
package com.nortevo.arctrl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLObjectHandle;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.nortevo.arctrl.arglasslib3dof.NativeRenderer;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ResourceCloser;
import unnamed.FutureUtils;
import unnamed.FovRect;
import unnamed.RendererInit;
import unnamed.SurfaceCallback;
import unnamed.FrameAvailableListener;
import unnamed.RenderFrame;
import unnamed.FrameSource;
import unnamed.StringUtils;
import unnamed.ByteArrayUtil;
import unnamed.Logger2;

public final class UltrawideRenderer {
    public static final int UNSET_VALUE = 0;

    public final NativeRenderer nativeRenderer;
    public final SurfaceCallback outputSink;
    public final SurfaceCallback errorSink;
    public final HandlerThread renderThread;
    public final Handler renderHandler;
    /**
     * True until the first updateSceneOrigin call, which clears it and captures the head pose at
     * that moment as originPose.
     */
    public final AtomicBoolean firstFrame;
    /**
     * Completed by release when native, session and EGL teardown all succeed, and failed with the
     * thrown error otherwise.
     */
    public final CompletableFuture releaseFuture;

    // Render-thread state.
    public int surfaceWidth;
    public int surfaceHeight;
    public boolean stereo;
    /**
     * Zero means nativeCreate has not run or failed, and release then skips nativeRelease.
     */
    public long nativeHandle;
    public int textureId;
    public EGLDisplay eglDisplay;
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public EGLSurface pbufferSurface;
    public Surface surface;
    public SurfaceTexture surfaceTexture;
    /**
     * When true, initialize and renderLoop do nothing and errors are no longer passed to
     * errorSink.
     */
    public volatile boolean released;
    public boolean frameAvailable;
    public boolean frameUpdated;
    public FrameSource drawSession;
    public boolean pendingDraw;
    /**
     * Holds this default until the first updateSceneOrigin replaces it with a copy of the head
     * pose.
     */
    public float[] originPose = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 1f };

    /**
     * Written by SurfaceTexture.getTransformMatrix on each new frame and passed to nativeDraw.
     */
    public final float[] textureMatrix = new float[16];
    /**
     * Scratch block of 32 floats rebuilt for each viewport and then copied into eyeParams.
     */
    public final float[] spatialParams = new float[32];
    /**
     * Two 32-float blocks, one per viewport, which matches the only viewport count drawFrame
     * accepts.
     */
    public final float[] eyeParams = new float[64];
    public final int[] multiviewLayers = new int[2];

    public UltrawideRenderer(NativeRenderer nativeRenderer, SurfaceCallback outputSink, SurfaceCallback errorSink) {
        this.nativeRenderer = nativeRenderer;
        this.outputSink = outputSink;
        this.errorSink = errorSink;
        // The thread must be started before getLooper can return its looper. Every message posted
        // to renderHandler then runs on that one thread.
        HandlerThread thread = new HandlerThread("UltrawideGraphics");
        thread.start();
        renderThread = thread;
        renderHandler = new Handler(thread.getLooper());
        firstFrame = new AtomicBoolean(true);
        releaseFuture = FutureUtils.newFuture();
        // EGL handles start at their EGL14 sentinels so releaseEgl can tell which objects were
        // created.
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        pbufferSurface = EGL14.EGL_NO_SURFACE;
    }

    /**
     * Runs on the render thread. It does nothing once released is set, and any failure is sent to
     * errorSink instead of being thrown.
     */
    public static void initialize(UltrawideRenderer r, int width, int height) {
        boolean t = r.released;
        if (t) {
            return;
        }
        try {
            r.surfaceWidth = width;
            r.surfaceHeight = height;
            // initEgl makes the context current on this thread. nativeCreate then returns the
            // native handle at index 0 and a texture id at index 1.
            r.initEgl();
            long[] handles = r.nativeCreate();
            r.nativeHandle = handles[0];
            r.textureId = (int) handles[1];
            SurfaceTexture texture = new SurfaceTexture(r.textureId);
            texture.setDefaultBufferSize(width, height);
            // Frame callbacks are delivered on renderHandler, so they run in order with renderLoop
            // and never at the same time.
            texture.setOnFrameAvailableListener(new FrameAvailableListener(r), r.renderHandler);
            r.surfaceTexture = texture;
            Surface surface = new Surface(r.surfaceTexture);
            // The Surface is stored only after outputSink accepts it.
            r.outputSink.invoke(surface);
            r.surface = surface;
        } catch (Throwable e) {
            if (!r.released) {
                r.errorSink.invoke(e);
            }
        }
    }

    /**
     * The nested finally blocks make each stage run even if an earlier one throws. If several
     * stages throw, the error raised by the last one reaches the catch and fails releaseFuture.
     */
    public static void release(UltrawideRenderer r) {
        try {
            try {
                try {
                    long handle = r.nativeHandle;
                    if (handle != 0) {
                        r.nativeRelease(handle);
                    }
                } finally {
                    FrameSource session = r.drawSession;
                    if (session != null) {
                        session.close();
                    }
                }
            } finally {
                r.releaseEgl();
            }
            FutureUtils.complete(r.releaseFuture);
        } catch (Throwable e) {
            FutureUtils.failWithThrowable(r.releaseFuture, e);
        } finally {
            // The thread quits whether or not teardown succeeded.
            r.renderThread.quitSafely();
        }
    }

    public final void renderLoop() {
        boolean t = this.released;
        if (t) {
            return;
        }

        t = this.frameAvailable;
        // Drawing happens when a new frame is waiting, a session is already running, or
        // pendingDraw is set. Once a session exists, every pass draws.
        if (((t) || (this.drawSession != null)) || (this.pendingDraw)) {
            try {
                if (t) {
                    this.frameAvailable = false;
                    SurfaceTexture texture = this.surfaceTexture;
                    if (texture == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    // updateTexImage loads the newest buffer into the texture. The transform
                    // matrix for that buffer is then read into textureMatrix.
                    texture.updateTexImage();
                    texture.getTransformMatrix(textureMatrix);
                    this.frameUpdated = true;
                }

                FrameSource session = this.drawSession;
                if (session == null) {
                    // The session is created once, on the first pass, and bound to the native
                    // handles of this renderer's EGL display, config and context.
                    session = this.nativeRenderer.rendering();
                    long displayHandle = this.eglDisplay.getNativeHandle();
                    EGLObjectHandle eglConfig = this.eglConfig;
                    session.initSetGraphicContext(1, displayHandle, eglConfig.getNativeHandle(), this.eglContext.getNativeHandle());
                    session.start();
                    this.drawSession = session;
                    Log.i("Ultrawide", "GLES scene and ATW started stereo=true nativeSbs=false");
                }
                this.drawFrame(session);
                // After each successful draw, a RendererInit is posted back onto the render
                // handler. After a failure, nothing is posted.
                this.renderHandler.post(new RendererInit(this, 0));
                return;
            } catch (Throwable e) {
                if (!this.released) {
                    this.errorSink.invoke(e);
                }
                return;
            }
        }
    }

    /**
     * acquireFrame, a draw, submit and close always run in that order, and waitFrame runs last,
     * only after the frame has closed without error.
     */
    public final void drawFrame(FrameSource session) {
        RenderFrame view = session.acquireFrame();
        try {
            int count = view.getViewportCount();
            // Only a count of exactly 2 reaches nativeDraw. A count of 1 fails the inner test with
            // the same message as an out-of-range count.
            if (1 <= count && count < 3) {
                if (count == 2) {
                    if (this.frameUpdated) {
                        this.updateSceneOrigin(view);
                    }

                    int index = 0;
                    while (index < count) {
                        // Copies one multiview layer per viewport into the two-slot
                        // multiviewLayers array.
                        this.multiviewLayers[index] = view.getMultiviewLayer(index);
                        ++index;
                    }

                    this.nativeDraw(this.nativeHandle, (int) view.getColorTexture(), view.getTextureTarget(), this.multiviewLayers, count, view.getWidth(), view.getHeight(), this.surfaceWidth, this.surfaceHeight, this.eyeParams, this.textureMatrix, this.frameUpdated);
                } else {
                    throw new IllegalStateException("Unexpected spatial viewport count: " + count);
                }
            } else {
                throw new IllegalStateException("Unexpected spatial viewport count: " + count);
            }
            view.submit();
        } catch (Throwable e) {
            // On failure the frame is closed with the error attached and the error is rethrown, so
            // waitFrame is skipped.
            try {
                throw e;
            } finally {
                ResourceCloser.closeFinally(view, e);
            }
        }
        ResourceCloser.closeFinally(view, null);
        session.waitFrame();
    }

    /**
     * Rebuilds the two per-eye parameter blocks in eyeParams from this frame's head pose, eye
     * poses and FOVs.
     */
    public final void updateSceneOrigin(RenderFrame view) {
        float[] headPose = view.getHeadPose();
        if (this.firstFrame.getAndSet(false)) {
            // Copied so that later frames do not share storage with the stored origin.
            this.originPose = Arrays.copyOf(headPose, headPose.length);
            Log.i("Ultrawide", "Scene origin reset to current head pose");
        }

        float[] params = this.spatialParams;
        ByteArrayUtil.copyInto(headPose, params, 0, 3, 7);
        ByteArrayUtil.copyInto(this.originPose, params, 4, 3, 7);
        int index = 0;
        while (index < 3) {
            // Slots 12 to 14 hold the difference between the first three elements of the head pose
            // and those of originPose.
            params[index + 12] = headPose[index] - this.originPose[index];
            ++index;
        }

        float[] sourceFov = view.getSourceFov(0);
        FovRect screen = null;
        // Size a 16:9 virtual screen from the FOV tangents of the first viewport.
        fovCheck:
        {
            if (!Float.isInfinite(1.7777778f) && !Float.isNaN(1.7777778f) && !(1.7777778f <= 0f) && sourceFov != null && sourceFov.length >= 4) {
                for (int i = 0; i < 4; i++) {
                    float value = sourceFov[i];
                    if (Float.isInfinite(value) || Float.isNaN(value)) {
                        Logger2.fail("Nonfinite FOV");
                        break fovCheck;
                    }
                }
                // Width is element 1 minus element 0, and height is element 2 minus element 3.
                // Both must be positive to size the screen.
                float contentWidth = sourceFov[1] - sourceFov[0];
                float contentHeight = sourceFov[2] - sourceFov[3];
                if (contentWidth > 0f && contentHeight > 0f) {
                    float spanAspect = contentWidth / contentHeight;
                    float halfHeight = contentHeight * 0.5f * 10f;
                    float screenWidth;
                    // Example: sourceFov {-2, 2, 1, -1} gives width 4, height 2 and spanAspect 2,
                    // which selects this branch. halfHeight is 2*0.5*10 = 10, and screenWidth is
                    // 10*2*0.92/1.08, about 17.04.
                    if (1.7777778f <= spanAspect - 0.001f) {
                        screenWidth = halfHeight * 2f * 0.92f / (1920f / 1.7777778f * 0.001f);
                    } else {
                        // Example: sourceFov {-1, 1, 1, -1} gives spanAspect 1 and halfHeight 10,
                        // so screenWidth is 1*10*2*0.92/1.92, about 9.58.
                        screenWidth = spanAspect * halfHeight * 2f * 0.92f / 1.9200001f;
                    }
                    // The factor 1920/1000 = 1.92 cancels the divisor in the narrow branch, so the
                    // {-1, 1, 1, -1} example gives a width of 18.4. The wide example gives
                    // 17.04*1.92, about 32.7.
                    screen = FovRect.fromWidth(screenWidth * 1920f / 1000f, 1.7777778f);
                } else {
                    Logger2.fail("Invalid FOV tangent spans");
                }
            } else {
                Logger2.fail("Invalid content aspect/FOV");
            }
        }

        // A second rect is built from the screen's right edge times 1.3333334 at aspect 2.1333334.
        // Its edges fill slots 24 to 27.
        FovRect fovRect = FovRect.fromWidth(screen.right * 1.3333334f, 2.1333334f);
        params[24] = fovRect.left;
        params[25] = fovRect.right;
        params[26] = fovRect.top;
        params[27] = fovRect.bottom;
        int viewCount = view.getViewportCount();
        index = 0;
        // Fill the per-viewport part of the block and copy it into eyeParams.
        while (index < viewCount) {
            // Viewport 0 reuses the sourceFov already fetched. Each later viewport fetches its
            // own.
            float[] eyePose = view.getEyePose(index);
            ByteArrayUtil.copyInto(eyePose, params, 8, 3, 7);
            ByteArrayUtil.copyInto(eyePose, params, 16, 0, 3);
            float[] eyeFov;
            if (index == 0) {
                eyeFov = sourceFov;
            } else {
                eyeFov = view.getSourceFov(index);
            }
            ByteArrayUtil.copyInto(eyeFov, params, 20, 0, eyeFov.length);
            params[28] = 0.5f;
            // Slot 28 is always 0.5, slot 29 is 0 for the first viewport and 0.5 for later ones,
            // and slot 30 is 0.
            params[29] = index > 0 ? 0.5f : 0f;
            params[30] = 0f;
            // Blocks are placed at params.length * index, so offset 0 for viewport 0 and offset 32
            // for viewport 1.
            ByteArrayUtil.copyInto(params, this.eyeParams, params.length * index, 0, params.length);
            ++index;
        }
    }

    /**
     * Each failure logs and throws, leaving later fields at their sentinels, so releaseEgl
     * destroys only what was made. eglDisplay is stored first, so release always unbinds on it.
     */
    public final void initEgl() {
        EGLDisplay display = this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] display_init = new int[2];

        // eglInitialize writes the major version into display_init[0] and the minor version into
        // display_init[1].
        boolean initialized = EGL14.eglInitialize(display, display_init, 0, display_init, 1);
        if (!initialized) {
            Logger2.error("Cannot initialize spatial EGL display");
            return;
        }

        EGLConfig[] eglConfig = new EGLConfig[1];
        display_init = new int[1];
        // ES3 renderable, pbuffer and window surfaces, RGBA8888.
        int[] configs = new int[] { 12352, 64, 12339, 5, 12324, 8,
                                12323, 8, 12322, 8, 12321, 8, EGL14.EGL_NONE};
        // One config is requested. display_init is reused to receive the match count, and a count
        // of zero is treated as no config.
        boolean chosen = EGL14.eglChooseConfig(this.eglDisplay, configs, 0, eglConfig, 0, 1, display_init, 0);
        if (!chosen || (display_init[0] <= 0)) {
            Logger2.error("No spatial GLES 3 EGLConfig");
            return;
        }

        EGLConfig config = eglConfig[0];
        if (config == null) {
            Logger2.error("Required value was null.");
            return;
        }

        this.eglConfig = config;
        // The new context shares objects with no other context.
        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, config, EGL14.EGL_NO_CONTEXT,
                new int[] { 12440, 3, EGL14.EGL_NONE }, 0);
        if (StringUtils.areEqual(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
            Logger2.error("Cannot create spatial GLES context");
            return;
        }

        // 1x1 pbuffer to keep the context current.
        EGLSurface eglCreatePbufferSurface = EGL14.eglCreatePbufferSurface(this.eglDisplay, this.eglConfig,
                new int[] { 12375, 1, 12374, 1, EGL14.EGL_NONE }, 0);
        this.pbufferSurface = eglCreatePbufferSurface;
        if (StringUtils.areEqual(eglCreatePbufferSurface, EGL14.EGL_NO_SURFACE)) {
            Logger2.error("Cannot bind spatial GLES context");
            return;
        }

        display = this.eglDisplay;
        EGLSurface surface = this.pbufferSurface;
        EGLContext context = this.eglContext;
        if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
            return;
        }
        Logger2.error("Cannot bind spatial GLES context");
    }

    /**
     * The Surface and SurfaceTexture are released before the EGL objects. If no display was ever
     * obtained, the EGL steps are skipped.
     */
    public final void releaseEgl() {
        Surface outputSurface = this.surface;
        if (outputSurface != null) {
            outputSurface.release();
        }

        SurfaceTexture texture = this.surfaceTexture;
        if (texture != null) {
            texture.release();
        }

        if (StringUtils.areEqual(this.eglDisplay, EGL14.EGL_NO_DISPLAY)) {
            return;
        }
        EGLDisplay display = this.eglDisplay;
        EGLSurface noSurface = EGL14.EGL_NO_SURFACE;
        // The context is unbound from this thread before the pbuffer and context are destroyed.
        EGL14.eglMakeCurrent(display, noSurface, noSurface, EGL14.EGL_NO_CONTEXT);
        if (!StringUtils.areEqual(this.pbufferSurface, EGL14.EGL_NO_SURFACE)) {
            EGL14.eglDestroySurface(this.eglDisplay, this.pbufferSurface);
        }
        if (!StringUtils.areEqual(this.eglContext, EGL14.EGL_NO_CONTEXT)) {
            EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
        }
        // eglReleaseThread drops this thread's remaining EGL state.
        EGL14.eglReleaseThread();
    }

    static {
        // The native library loads when the class is initialized, before any native method can be
        // called.
        System.loadLibrary("arctrl_mirror");
    }

    private final native long[] nativeCreate();

    private final native void nativeDraw(long p0, int p1, int p2, int[] p3, int p4, int p5, int p6, int p7, int p8, float[] p9, float[] p10, boolean p11);

    private final native void nativeRelease(long p0);
}
