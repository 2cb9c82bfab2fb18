/*
 * Runs one spatial output on Android. It watches displays and attaches a NativeRenderer either to
 * the primary Surface (output index 0) or to a SecondaryPresentation on another display, then
 * starts the presenter at a fixed 5120x1200 size. attachSurface posts a start task to the main
 * handler. Display callbacks and primary-surface changes retry tryAttachOutput, which does nothing
 * once an output is attached. Failures from renderer results, session messages, lost displays or a
 * removed surface all pass through fail, which is ignored after stopped.
 */
package unnamed;

import android.content.ContextWrapper;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.nortevo.arctrl.UltrawideRenderer;
import com.nortevo.arctrl.arglasslib3dof.LibraryDisplayOutput;
import com.nortevo.arctrl.arglasslib3dof.NativeRenderer;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.io.File;

import org.json.JSONObject;

public final class UltrawideController extends ContextWrapper implements DisplayManager.DisplayListener {
    public static final int DEFAULT_OUTPUT_ID = 0;
    public final ReceiverPlayerActivity activity;
    /**
     * Output 0 (DEFAULT_OUTPUT_ID) renders on the primary Surface; any other index opens a
     * presentation on a separate display.
     */
    public final int outputIndex;
    public final boolean stereo;
    public final DispatchFunction settings;
    public final boolean lowPersistence;
    public final ResultConverter refreshListener;
    public final RuntimeHolder presenter;
    public final EventDispatcher errorReporter;
    public final EventDispatcher diagnosticsSink;
    public final boolean useDisplayListener;
    public final Handler mainHandler;
    public final DisplayManager displayManager;
    public final NativeRenderer renderer;
    public final UltrawideRenderer ultrawideRenderer;
    public final int renderWidth;
    public final int renderHeight;
    public GlassesDisplayProfile observeConfig;
    /**
     * Holds -1 until an output is attached, 0 for the primary surface, and otherwise the
     * presentation's display; onDisplayRemoved compares against it.
     */
    public int displayId;
    public boolean primaryAllowed;
    public boolean opticalMode;
    public volatile boolean stopped;
    public volatile String failureMessage;
    public boolean singleBuffer;
    public CooperativeSession renderCallback;
    public Surface renderSurface;
    public Surface primarySurface;
    /**
     * Set when startRendering passes its checks and tested there, so repeat calls do not start the
     * presenter again.
     */
    public boolean attachRequested;
    public boolean rendering;
    public boolean paused;
    public boolean surfaceReady;
    public SecondaryPresentation outputWindow;
    public final InputState inputState = new InputState();
    public volatile boolean cooperativeTrackingEnabled;

    public UltrawideController(ReceiverPlayerActivity activity, int output, DispatchFunction settings,
            boolean lowPersistence, ResultConverter refreshListener,
            RuntimeHolder presenter, EventDispatcher errorReporter, EventDispatcher diagnosticsSink) {
        super(activity);
        this.activity = activity;
        this.outputIndex = output;
        // Stereo and the display-listener flag are fixed to true for every instance.
        this.stereo = true;
        this.settings = settings;
        this.lowPersistence = lowPersistence;
        this.refreshListener = refreshListener;
        this.presenter = presenter;
        this.errorReporter = errorReporter;
        this.diagnosticsSink = diagnosticsSink;
        this.useDisplayListener = true;
        // Main-looper handler used for the start and follow-up ControllerTask posts.
        this.mainHandler = new Handler(Looper.getMainLooper());
        DisplayManager dm = (DisplayManager) SystemServices.getDisplayManager(this);
        this.displayManager = dm;
        this.renderer = new NativeRenderer(this);
        this.ultrawideRenderer = new UltrawideRenderer(renderer,
                new SurfaceCallback(this, 0),
                new SurfaceCallback(this, 1));
        // Fixed render size handed to presenter.start.
        this.renderWidth = 5120;
        this.renderHeight = 1200;
        this.displayId = -1;
    }

    public final void captureDiagnostics() {
        Object result;
        try {
            File dir = Logger2.getDiagnosticsDir(this);
            File sessionFile = new File(dir, "session.json");
            Object failure = this.failureMessage;
            // A null failure is stored as JSONObject.NULL because org.json's put with null would
            // remove the key instead.
            JSONObject json = new JSONObject()
                    .put("wallTimeMs", System.currentTimeMillis())
                    .put("outputDisplayId", this.displayId)
                    .put("stereo", this.stereo)
                    .put("singleBuffer", this.singleBuffer)
                    .put("graphicsApi", "OPEN_GLES")
                    .put("lowPersistence", this.lowPersistence)
                    .put("failure", failure == null ? JSONObject.NULL : failure);
            // Files are written in order. If one write throws, the later files are skipped, and
            // the Throwable becomes a Failure that is only logged.
            String sessionText = json.toString(2);
            sessionText.getClass();
            FileUtils.writeText(sessionFile, sessionText);
            File statsFile = new File(dir, "stats.txt");
            String stats = this.renderer.stats();
            stats.getClass();
            FileUtils.writeText(statsFile, stats);
            File dumpFile = new File(dir, "snapshot-result.txt");
            String dump = this.renderer.dumpFault(dir.getAbsolutePath());
            dump.getClass();
            FileUtils.writeText(dumpFile, dump);
            result = UnitValue.INSTANCE;
        } catch (Throwable t) {
            result = new Failure(t);
        }
        Throwable root = ResultFailures.exceptionOrNull(result);
        if (root != null) {
            Log.w("Ultrawide", "Cannot capture spatial diagnostics", root);
        }
    }

    public final void startRendering() {
        Surface surface = this.renderSurface;
        // tryAttachOutput calls this right after setting rendering, so a missing render surface or
        // surfaceReady leaves presenter.start uncalled on that pass.
        if (surface != null && !this.stopped && !this.attachRequested && this.surfaceReady && this.rendering) {
            this.attachRequested = true;
            // Outside optical mode, a task is posted to the ultrawide renderer's handler before
            // the presenter starts.
            if (!this.opticalMode) {
                UltrawideRenderer ultrawideRenderer = this.ultrawideRenderer;
                int unsetValue = UltrawideRenderer.UNSET_VALUE;
                ultrawideRenderer.renderHandler.post(new AddressDialogListener(ultrawideRenderer, false, 3));
            }
            this.presenter.start(surface, new Point(this.renderWidth, this.renderHeight));
        }
    }

    public final void fail(String message) {
        // Failures are dropped once stopped. stopped is not set here, so each later failure is
        // logged and reported again.
        if (this.stopped) {
            return;
        }
        // Stored for captureDiagnostics, which writes it into session.json.
        this.failureMessage = message;
        Logger2.log(this, "ultrawide failed: " + message);
        Log.e("Ultrawide", message);
        this.errorReporter.handle(message);
    }

    public final void onPrimarySurfaceChanged(Surface surface) {
        if (this.outputIndex != DEFAULT_OUTPUT_ID || this.stopped) {
            return;
        }
        // The same surface is ignored. Before rendering, a new surface triggers an attach attempt;
        // once rendering, any change, including to null, is fatal.
        if (this.primarySurface != surface) {
            this.primarySurface = surface;
            if (!this.rendering) {
                tryAttachOutput();
            } else {
                fail("Primary spatial output was removed");
            }
        }
    }

    public final void tryAttachOutput() {
        // This early exit makes repeated display callbacks no-ops once an output exists or while
        // the surface is not ready.
        if (this.stopped || !this.surfaceReady || this.rendering || this.outputWindow != null) {
            return;
        }
        try {
            // An IllegalStateException from here or below is logged as waiting for output, and a
            // later display callback retries.
            LibraryDisplayOutput record = LibraryDisplayOutput.observe(this, this.outputIndex, this.observeConfig, this.opticalMode);
            this.refreshListener.apply(record.refreshHz);
            NativeRenderer renderer = this.renderer;
            // Non-optical mode passes the refresh rate truncated, so 90.0 gives 90; optical mode
            // passes 0.
            int fpsVal = (!this.opticalMode ? 1 : 0) == 0 ? 0 : (int) record.refreshHz;
            renderer.setPreferredDisplayRefreshRate(fpsVal);
            if (this.opticalMode && !this.primaryAllowed) {
                // primary output is not allowed in optical mode
            } else if (this.outputIndex != DEFAULT_OUTPUT_ID) {
                Display display = this.displayManager.getDisplay(record.displayId);
                // A missing display is treated like an unavailable output, because the thrown
                // exception lands in the same catch.
                if (display == null) {
                    throw new IllegalStateException("Required value was null.");
                }
                this.displayId = record.displayId;
                ReceiverPlayerActivity activity = this.activity;
                SecondaryPresentation presentation = new SecondaryPresentation(display, this, record, activity);
                presentation.show();
                // A non-null outputWindow blocks further attach attempts.
                this.outputWindow = presentation;
            } else {
                Surface candidate = this.primarySurface;
                if (candidate != null) {
                    // An invalid primary Surface is skipped, which leaves rendering false so a
                    // later surface change can retry.
                    if (!candidate.isValid()) {
                        candidate = null;
                    }
                    if (candidate != null) {
                        this.displayId = 0;
                        if (!this.stopped) {
                            this.renderer.attach(candidate);
                            // rendering must be true before startRendering, which requires it.
                            this.rendering = true;
                            startRendering();
                        }
                        Log.i("Ultrawide",
                                "Rendering on primary Surface; optical mode " + record.width + "x" + record.height + "@" + record.refreshHz);
                    }
                }
            }
        } catch (IllegalStateException state) {
            Log.i("Ultrawide", "Waiting for output: " + state.getMessage());
        }
    }

    @Override
    public final void onDisplayAdded(int id) {
        tryAttachOutput();
    }

    @Override
    public final void onDisplayChanged(int id) {
        tryAttachOutput();
    }

    @Override
    public final void onDisplayRemoved(int id) {
        // Only the display currently in use counts as a failure; other displays are ignored.
        if (id == this.displayId) {
            fail("Glasses output disconnected");
        }
    }

    public void onGlassesAction(int x, int y, int timeoutMs, long delayMs) {
        // Reacts only when x is 32, y is 1 and the controller is not stopped.
        if (this.stopped || x != 32 || y != 1) {
            return;
        }
        this.renderer.signalOneDpReady();
        // Follow-up work is posted to the main thread after the renderer is signalled.
        this.mainHandler.post(new ControllerTask(this, 2));
    }

    /**
     * The primary surface at start; the render surface is then set up and the output attached on
     * the main thread.
     */
    public final void attachSurface(Surface surface) {
        if (this.outputIndex == DEFAULT_OUTPUT_ID) {
            this.primarySurface = surface;
        }
        // Start is posted with no delay, after the primary surface is recorded.
        requestRenderSurfaceStart(0L);
    }

    /** A renderer result: a failure ends the spatial output. */
    public final void complete(Object result) {
        Throwable failure = ResultFailures.exceptionOrNull(result);
        if (failure != null) {
            // Falls back to the exception's simple class name, so a NullPointerException without a
            // message reports NullPointerException.
            fail(failure.getMessage() != null ? failure.getMessage() : failure.getClass().getSimpleName());
        }
    }

    /** A glasses session message (missing permission, failed connection) ends the spatial output. */
    public final void showMessage(String message) {
        fail(message);
    }

    public void requestRenderSurfaceStart(long delayMs) {
        ControllerTask starter = new ControllerTask(this, 1);
        // Negative delays clamp to 0, so -50 posts immediately on the main looper.
        long delay = delayMs < 0 ? 0L : delayMs;
        this.mainHandler.postDelayed(starter, delay);
    }
}
