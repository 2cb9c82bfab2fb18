/*
 * Hosts one screen-mirroring or streaming session per activity, choosing the receiver from the
 * "protocol" extra and the render path from the "screen_format" extra. The video Surface drives
 * startup: once startOutput has set started, onSurfaceCreated builds the receiver for the chosen
 * protocol, optionally routing its output through a VideoOutputController decoder. teardown
 * releases all of it and increments sessionGeneration, so a generation captured when a session
 * started stops matching once that session is gone. stopThen and the shared single-thread EXECUTOR
 * order release and restart work off the main thread. Meanwhile restarting, deferOutput and
 * deferredSurface hold new surfaces back until an earlier release has finished. Key, motion and
 * back input goes either to the running receiver or to the HID controllers of the shared
 * OutputController.
 */
package com.nortevo.arctrl.receiver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Presentation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.limelight.Game;
import com.limelight.privatecontrol.MoonlightPrivateControlService;
import com.qiyi.video.cn.R;
import com.nortevo.miracast.MiracastReceiver;

import io.nortevo.airplayreceiver.AirPlayReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.UsbVideoSink;
import unnamed.BluetoothSupport;
import unnamed.WifiDirectController;
import unnamed.AppGridView;
import unnamed.DepthProcessorFactory;
import unnamed.OutputController;
import unnamed.ReceiverAction;
import unnamed.ReceiverScreenView;
import unnamed.ExtraParams;
import unnamed.VideoSink;
import unnamed.LayoutHelper;
import unnamed.ReleaseTask;
import unnamed.DisplayUtils;
import unnamed.CloseTask;
import unnamed.MultiWrapper;
import unnamed.DialogChoiceListener;
import unnamed.BackInvokeCallback;
import unnamed.PermissionHelper;
import unnamed.ConnectionState;
import unnamed.CloseUtils;
import unnamed.DialogButtonListener;
import unnamed.BufferCallback;
import unnamed.ByteStreamHandler;
import unnamed.Direction;
import unnamed.KeyDispatchListener;
import unnamed.ReceiverTask;
import unnamed.ActionHolder;
import unnamed.CarlinkRenderer;
import unnamed.PointerCaptureListener;
import unnamed.MoonlightHidController;
import unnamed.KeyListener;
import unnamed.StatsEvent;
import unnamed.AppListListener;
import unnamed.ReceiverTaskRunnable;
import unnamed.HicarPlayer;
import unnamed.ControlSession;
import unnamed.ReceiverTask2;
import unnamed.ECFieldPoint;
import unnamed.FinishActivityTask;
import unnamed.DeviceEventReceiver;
import unnamed.NetworkListener;
import unnamed.ApiCompat;
import unnamed.AirPlayStartTask;
import unnamed.AirPlayHidController;
import unnamed.BluetoothMode;
import unnamed.UltrawideController;
import unnamed.ContextProvider;
import unnamed.DispatchTask2;
import unnamed.ActivityDismissListener;
import unnamed.HevcDecoderSelector;
import unnamed.DecoderHandle;
import unnamed.ReceiverStreamView;
import unnamed.SurfaceListener;
import unnamed.PlayerCallback;
import unnamed.VideoOutputController;
import unnamed.OutputTarget;
import unnamed.CarlinkBleService;
import unnamed.StereoOutputSession;
import unnamed.NsdRegistrationListener;
import unnamed.ReceiverProtocol;
import unnamed.MotionFilter;
import unnamed.FloatMath;
import unnamed.BackgroundSession;
import unnamed.ScreenFormat;
import unnamed.Logger2;
import unnamed.StereoFormat;
import unnamed.UsbTouchFallback;
import unnamed.CollectionSizes;
import unnamed.WfdActionListener;
import unnamed.FrameProcessor;
import unnamed.WifiDirectController2;

/**
 * Implements SurfaceListener because buildContentView registers this activity as the stream view's
 * output callback, so the view's surface lifecycle arrives in onSurfaceCreated and
 * onSurfaceDestroyed.
 */
public final class ReceiverPlayerActivity extends Activity implements SurfaceListener {
    /**
     * Window for a confirming second back press. With presses at 1000 and 1400 ms uptime (gap 400)
     * the second press acts; with a gap of 700 the second press only restarts the window.
     */
    private static final long BACK_DOUBLE_MS = 600L;

    /**
     * Static and single-threaded, so the release task queued by teardown, AirPlayStartTask and the
     * AIRPLAY stop continuation in stopThen run one at a time in submission order, even when they
     * come from an old and a new activity.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public ReceiverProtocol protocol;
    public OutputController outputController;
    public Display display;
    public ScreenFormat screenFormat;
    public VideoOutputController videoOutput;
    public ReceiverStreamView streamView;
    public ReceiverScreenView screenView;
    public ReceiverScreenView presentationScreen;
    public ScrollView scrollView;
    public ConnectivityManager connectivity;
    public NetworkListener networkCallback;
    public Presentation presentation;
    public AirPlayReceiver airPlay;
    public MiracastReceiver miracast;
    public HicarPlayer hicar;
    public ImageView hicarIcon;
    public AppGridView hicarApps;
    /**
     * Nullable flag that startHicar resets to null before each new HiCar session.
     */
    public Boolean hicarReadyFlag;
    /**
     * Cleared by startHicar; showHicarApps reads it to choose between the loading text and the
     * empty-list text.
     */
    public boolean hicarLoaded;
    /**
     * -1 means no first press is pending. teardown resets this and lastBackMillis, so the
     * double-press window never spans two sessions.
     */
    public long lastHicarBackMillis = -1L;
    public CarlinkBleService carlink;
    public AppGridView carlinkApps;
    public long lastBackMillis = -1L;
    public CarlinkRenderer carlinkRenderer;
    public MoonlightHidController moonlightHid;
    public Game game;
    public UsbVideoSink usbVideo;
    public WifiDirectController2 wifiAdvertiser;
    public WifiManager.MulticastLock multicastLock;
    public WifiManager.WifiLock wifiLock;
    public NsdManager nsdManager;
    public NsdRegistrationListener nsdRegistration;
    public UsbTouchFallback usbReceiver;
    /**
     * Decoder from videoOutput.createDecoder while a non-2D session runs. Receivers draw into its
     * input surface, and it renders to the view surface.
     */
    public DecoderHandle spatialSession;
    public Surface surface;
    /**
     * The surface the current session was started on. A repeated onSurfaceCreated for the same
     * surface is ignored until teardown clears this field.
     */
    public Surface lastSurface;
    /**
     * Volatile so that other threads see the latest increment. teardown increments it, and
     * startAirPlay pre-increments it, so each started session holds a distinct value.
     */
    public volatile int sessionGeneration;
    /**
     * Set by stopThen. While it is set, finish and startOutput return early, onSurfaceDestroyed
     * skips teardown, and the spatial renderer is not told about surface changes.
     */
    public boolean restarting;
    /**
     * resumed means video is showing and input is forwarded. started means startOutput has run,
     * which onSurfaceCreated requires before it builds a receiver.
     */
    public boolean resumed;
    public boolean started;
    /**
     * While set, onSurfaceCreated parks the newest surface in deferredSurface instead of starting.
     * closeAndRelease clears it after the old decoder closes and replays that surface.
     */
    public boolean deferOutput;
    public Surface deferredSurface;
    /**
     * Button mask last sent by handleMiracastMouse.
     */
    public int mouseButtons;
    /** Miracast shows the video already on connect (status 1), not only once it streams. */
    public boolean showOnConnect;

    /**
     * Resolves protocol, display and screen format from the intent extras, then builds the views,
     * registers the network callback and starts output. An unavailable format finishes the
     * activity before any view is built.
     */
    @Override public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        String protocolKey = getIntent().getStringExtra("protocol");
        ReceiverProtocol selected = ReceiverProtocol.MOONLIGHT;
        // An absent or unknown protocol key leaves MOONLIGHT selected.
        for (ReceiverProtocol candidate : ReceiverProtocol.values()) {
            if (candidate.key.equals(protocolKey)) {
                selected = candidate;
                break;
            }
        }
        protocol = selected;
        ReceiverApplication app = (ReceiverApplication) getApplication();
        // The OutputController is stored on the application and created only once, so every player
        // activity works with the same HID controllers.
        if (app.outputController == null) app.outputController = new OutputController(app);
        outputController = app.outputController;
        if (Build.VERSION.SDK_INT >= 33) {
            FloatMath.registerBackCallback(getOnBackInvokedDispatcher(), new BackInvokeCallback(this, 0));
        }
        this.setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int displayId = getIntent().getIntExtra("display_id", 0);
        // When DisplayUtils.isVitureNeckband is set, display 0 is requested regardless of the
        // display_id extra. If the requested display no longer exists, the window's default
        // display is used.
        Display requestedDisplay = ((DisplayManager) getSystemService(DISPLAY_SERVICE))
                .getDisplay(DisplayUtils.isVitureNeckband ? 0 : displayId);
        display = requestedDisplay != null ? requestedDisplay : getWindowManager().getDefaultDisplay();
        String formatName = getIntent().getStringExtra("screen_format");
        ScreenFormat format = ScreenFormat.TWO_D;
        // An unknown or missing screen_format falls back to TWO_D.
        for (ScreenFormat candidate : ScreenFormat.values()) {
            if (candidate.name().equals(formatName)) {
                format = candidate;
                break;
            }
        }
        screenFormat = format;
        if (!screenFormat.isAvailable(this, display)) {
            Toast.makeText(this, R.string.tv_format_unavailable, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // videoOutput must exist before buildContentView, which reads it for the stream aspect
        // ratio. It must also exist before onSurfaceCreated, which routes video through it.
        if (screenFormat != ScreenFormat.TWO_D) {
            videoOutput = new VideoOutputController(this, screenFormat,
                    getIntent().getBooleanExtra("convert_depth", false),
                    DepthProcessorFactory.parseGraphicsMode(getIntent().getStringExtra("spatial_buffer_mode")),
                    getIntent().getBooleanExtra("spatial_low_persistence", false),
                    new BufferCallback(this));
        }
        // A non-spatial session on a secondary display renders in a Presentation on that display.
        // The activity's own window then shows only presentationScreen as a status panel.
        if (requestedDisplay != null && requestedDisplay.getDisplayId() != Display.DEFAULT_DISPLAY && !isSpatial()) {
            presentation = new Presentation(this, requestedDisplay);
            presentation.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            presentation.setContentView(buildContentView(presentation.getContext()));
            presentation.show();
            // Only CARLINK routes the presentation's key events, and its back callbacks on API 33
            // and later, into this activity.
            if (protocol == ReceiverProtocol.CARLINK) {
                presentation.setOnKeyListener(new KeyDispatchListener(1, this));
                if (Build.VERSION.SDK_INT >= 33) {
                    FloatMath.registerDialogBackCallback(presentation.getOnBackInvokedDispatcher(), new BackInvokeCallback(this, 1));
                }
            }
            presentationScreen = new ReceiverScreenView(this, protocol, display, false,
                    new ReceiverAction(this, 3), new ReceiverAction(this, 4));
            ScrollView presentationScroll = new ScrollView(presentationScreen.getContext());
            presentationScroll.setFillViewport(true);
            presentationScroll.addView(presentationScreen);
            setContentView(presentationScroll);
            // Dismissing the presentation is reported through ActivityDismissListener. onDestroy
            // removes this listener before it dismisses the presentation itself.
            presentation.setOnDismissListener(new ActivityDismissListener(this, 1));
        } else {
            setContentView(buildContentView(this));
        }
        LayoutHelper.hideSystemBars(getWindow());
        if (presentation != null) LayoutHelper.hideSystemBars(presentation.getWindow());
        connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkCallback = new NetworkListener(this, 1);
        // Uses a default NetworkRequest. The callback is unregistered in onDestroy.
        connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        // Spatial output starts its own pipeline instead of calling startOutput. A
        // RuntimeException or LinkageError ends the activity through showSpatialError.
        if (isSpatial()) {
            try {
                videoOutput.startSpatialOutput(display.getDisplayId(), surface, new ReceiverAction(this, 1));
                streamView.postDelayed(new ReceiverAction(this, 2), 45_000L);
            } catch (RuntimeException | LinkageError error) {
                showSpatialError(error.getMessage());
            }
        } else {
            startOutput();
        }
    }

    public final boolean isSpatial() {
        return screenFormat == ScreenFormat.SPATIAL;
    }

    /**
     * Only in this case do onSurfaceCreated and onSurfaceDestroyed pass the view surface to the
     * spatial renderer.
     */
    public final boolean isPrimaryDisplay() {
        return isSpatial() && display.getDisplayId() == Display.DEFAULT_DISPLAY;
    }

    /**
     * Events for any surface other than the current one are ignored. Late callbacks for an older
     * surface therefore cannot tear down a newer session.
     */
    @Override public final void onSurfaceDestroyed(Surface value) {
        if (surface != value) return;
        surface = null;
        // The spatial renderer loses its surface unless a stop or finish is already under way.
        if (isPrimaryDisplay() && !restarting && !isFinishing()) {
            UltrawideController controller = videoOutput.spatialRenderer;
            if (controller != null) controller.onPrimarySurfaceChanged(null);
        }
        // Drops any parked surface so that closeAndRelease will not replay it.
        deferredSurface = null;
        // MOONLIGHT is never torn down here. Other protocols end their session, unless stopThen is
        // already doing so.
        if (!restarting && protocol != ReceiverProtocol.MOONLIGHT) teardown();
    }

    @Override public final void onSurfaceChanged(Surface value) {
    }

    /**
     * Starts the receiver for the current protocol on a new surface, or defers it.
     */
    @Override public final void onSurfaceCreated(Surface value) {
        surface = value;
        if (isPrimaryDisplay() && !restarting) {
            UltrawideController controller = videoOutput.spatialRenderer;
            if (controller != null) controller.onPrimarySurfaceChanged(value);
        }
        // Returns in three cases. First, startOutput has not run yet; it replays the surface
        // later. Second, the protocol is MOONLIGHT, which this path does not start. Third, the
        // surface already started the current session.
        if (!started || protocol == ReceiverProtocol.MOONLIGHT || lastSurface == value) return;
        // A release queued by teardown is still pending. The newest surface waits in
        // deferredSurface for closeAndRelease.
        if (deferOutput) {
            deferredSurface = value;
            return;
        }
        // Recording the surface first means a retried call for it is ignored, even if startup
        // below fails, until teardown clears lastSurface.
        lastSurface = value;
        try {
            // The target size is the display size rotated by the saved output_rotation, then
            // adjusted by the screen format's computeSize.
            Point size = screenFormat.computeSize(DisplayUtils.rotatePoint(DisplayUtils.getDisplaySize(this, display),
                    getSharedPreferences("arctrl_moonlight_output", MODE_PRIVATE).getInt("output_rotation", 0)));
            Surface output = value;
            // With a non-2D format, the receiver renders into the decoder's input surface of that
            // size, and the decoder draws to the view surface.
            if (videoOutput != null) {
                spatialSession = videoOutput.createDecoder();
                spatialSession.setOutputSurface(value);
                output = spatialSession.createInputSurface(size.x, size.y);
            }
            if (protocol == ReceiverProtocol.AIRPLAY) {
                startAirPlay(output, size);
            } else if (protocol == ReceiverProtocol.USB_VIDEO) {
                // Captured before the sink is built. It stops matching sessionGeneration once
                // teardown runs.
                int generation = sessionGeneration;
                Display.Mode mode = findHighRefreshMode();
                // A matching 120 Hz mode gives 120; otherwise the display rate decides. For
                // example, 59.94 Hz gives 60, and 50 Hz gives 30.
                int refresh = mode != null ? 120 : display.getRefreshRate() >= 59f ? 60 : 30;
                usbVideo = new UsbVideoSink(this, output, size.x, size.y, refresh,
                        new VideoSink(this, generation, value, mode));
                // The view takes the sink's configured aspect ratio, for example 1280x720 gives
                // 1.778.
                streamView.setDesiredAspectRatio((double) usbVideo.videoConfig.width / usbVideo.videoConfig.height);
            } else if (protocol == ReceiverProtocol.HICAR) {
                startHicar(output, size);
            } else if (protocol == ReceiverProtocol.CARLINK) {
                // Without a non-2D decoder, CARLINK tries to draw through a CarlinkRenderer's
                // ImageReader surface. If create returns null, the view surface is used directly.
                if (videoOutput == null) {
                    carlinkRenderer = CarlinkRenderer.create(size.x, size.y, value);
                    if (carlinkRenderer != null) output = carlinkRenderer.imageReader.getSurface();
                }
                startCarlink(output, size);
            } else {
                // Any other protocol starts a MiracastReceiver, then advertises it over DNS-SD
                // and, when permitted, over Wi-Fi Direct.
                miracast = new MiracastReceiver(output, display, size.x, size.y, new MultiWrapper(23, this));
                registerNsdService();
                startWfdAdvertising();
            }
        } catch (RuntimeException e) {
            // Any startup failure tears down what was built and shows the exception message in the
            // status panel. lastSurface is cleared by teardown, so the same surface can be tried
            // again.
            Log.e("MiracastReceiver", "Startup failed", e);
            teardown();
            showStatus(false, e.getMessage());
        }
    }

    @Override public final boolean dispatchGenericMotionEvent(MotionEvent value) {
        // AirPlay HID handling gets the first chance at each generic motion event; unhandled
        // events continue to normal dispatch.
        return handleAirPlayMotion(value) || super.dispatchGenericMotionEvent(value);
    }

    @Override public final boolean dispatchKeyEvent(KeyEvent value) {
        // Every key reaches the video output first, even one consumed below, unless a stop is in
        // progress.
        if (!restarting && videoOutput != null) videoOutput.onVolumeKey(value);
        // CARLINK back keys are consumed here before any other handling.
        if (handleCarlinkBack(value)) return true;
        int keyCode = value.getKeyCode();
        if (resumed && videoOutput != null && keyCode == KeyEvent.KEYCODE_MENU) {
            // Only a completed, non-canceled MENU release opens the format dialog. The down event
            // and canceled releases are swallowed, so no other MENU handling runs.
            if (value.getAction() != KeyEvent.ACTION_UP || value.isCanceled()) return true;
            return showFormatDialog(this) || super.dispatchKeyEvent(value);
        }
        return handleAirPlayKey(value) || super.dispatchKeyEvent(value);
    }

    @Override public final void finish() {
        // AIRPLAY sessions, and spatial sessions with a video output, do not finish at once. They
        // stop through stopThen, whose continuation runs afterwards.
        if (!isDestroyed() && (protocol == ReceiverProtocol.AIRPLAY
                || isSpatial() && videoOutput != null)) {
            // A finish requested while a stop is running is dropped.
            if (restarting) return;
            stopThen(new ReceiverAction(this, 0));
            return;
        }
        super.finish();
    }

    /**
     * Registers the USB fallback's receiver for its permission action plus device attach and
     * detach. This happens only when the fallback is not already started and has a UsbManager; it
     * then scans for a touchscreen, and onStop closes it again.
     */
    @Override public final void onStart() {
        super.onStart();
        UsbTouchFallback fallback = usbReceiver;
        if (fallback != null) {
            DeviceEventReceiver receiver = fallback.permissionReceiver;
            if (!fallback.started && fallback.usbManager != null) {
                IntentFilter filter = new IntentFilter(fallback.permissionAction);
                filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                Context context = fallback.context;
                if (Build.VERSION.SDK_INT >= 33) {
                    ApiCompat.registerReceiver(context, receiver, filter);
                } else {
                    context.registerReceiver(receiver, filter);
                }
                fallback.started = true;
                fallback.scanForTouchscreen();
            }
        }
    }

    /**
     * Resets AirPlay HID state and clears the shared controller's held keys, touch input and
     * composite inputs, so nothing stays pressed while the activity is paused.
     */
    @Override public final void onPause() {
        if (outputController != null) {
            AirPlayHidController airPlayHid = outputController.airPlayHid;
            if (airPlayHid != null) airPlayHid.resetState();
            MoonlightHidController moonlight = outputController.moonlightHid;
            if (moonlight != null) {
                moonlight.pressedKeys.clear();
                moonlight.touchInput.reset();
                if (moonlight.compositeHid != null) moonlight.compositeHid.clearInputs();
            }
        }
        super.onPause();
    }

    @Override public final void onStop() {
        if (usbReceiver != null) usbReceiver.close();
        super.onStop();
    }

    @Override public final void onDestroy() {
        if (!restarting) {
            // Outside a stop, a session with a video output is stopped through stopThen with a
            // ReceiverTask2 continuation. Otherwise teardown runs directly.
            if (videoOutput != null) stopThen(new ReceiverTask2(1));
            else teardown();
        }
        // Only a real finish, not a configuration change, releases the shared HID controllers.
        if (outputController != null && isFinishing() && !isChangingConfigurations()) {
            // Releases the input controller that belongs to the protocol.
            int ordinal = protocol.ordinal();
            if (ordinal == 0) {
                MoonlightHidController moonlight = outputController.moonlightHid;
                if (moonlight != null) moonlight.close();
            } else if (ordinal == 3) {
                AirPlayHidController airPlayHid = outputController.airPlayHid;
                if (airPlayHid != null) airPlayHid.resetState();
            }
            // Game.d2 is cleared only if it still holds this activity's controller.
            if (moonlightHid != null && Game.d2 == moonlightHid) Game.d2 = null;
        }
        if (protocol == ReceiverProtocol.MOONLIGHT) {
            ReceiverApplication application = (ReceiverApplication) getApplication();
            // The application's reference is cleared only if it still points to this instance.
            // stereo_enabled is then reset, and the control service is stopped, on every MOONLIGHT
            // destroy.
            if (application.playerActivity == this) application.playerActivity = null;
            getSharedPreferences("arctrl_moonlight_output", MODE_PRIVATE)
                    .edit().putBoolean("stereo_enabled", false).apply();
            stopService(new Intent(this, MoonlightPrivateControlService.class));
        }
        if (networkCallback != null) connectivity.unregisterNetworkCallback(networkCallback);
        if (presentation != null) {
            // The listener is removed first, so this dismiss is not reported back to the activity.
            presentation.setOnDismissListener(null);
            presentation.dismiss();
        }
        super.onDestroy();
    }

    @Override public final void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
            if (started && protocol == ReceiverProtocol.AIRPLAY) {
                // startOutput in any player activates its own protocol on the shared controller.
                // Regaining focus therefore re-activates AIRPLAY for a started session.
                outputController.activate(ReceiverProtocol.AIRPLAY);
            }
            // Focus goes to a visible app grid, HiCar's first. Otherwise it goes to the settings
            // button while no video is showing.
            if (carlinkApps != null && carlinkApps.isShown() || hicarApps != null && hicarApps.isShown()) {
                if (hicarApps != null && hicarApps.isShown()) hicarApps.requestFocus();
                else if (carlinkApps != null) carlinkApps.requestFocus();
            } else if (!resumed && screenView != null) {
                screenView.settingsButton.requestFocusFromTouch();
            }
            // System bars are hidden again on both windows, since they can reappear while focus is
            // elsewhere.
            LayoutHelper.hideSystemBars(getWindow());
            if (presentation != null) LayoutHelper.hideSystemBars(presentation.getWindow());
        } else if (outputController != null) {
            AirPlayHidController airPlayHid = outputController.airPlayHid;
            if (airPlayHid != null) airPlayHid.resetState();
            MoonlightHidController moonlight = outputController.moonlightHid;
            if (moonlight != null) {
                moonlight.pressedKeys.clear();
                moonlight.touchInput.reset();
                if (moonlight.compositeHid != null) moonlight.compositeHid.clearInputs();
            }
        }
    }

    /**
     * Builds layered content for this activity or for the presentation. The stream view sits at
     * the bottom, the status scroll view above it and, for CARLINK or HICAR, a hidden app grid on
     * top, since FrameLayout draws later children above earlier ones. It also reassigns
     * usbReceiver, streamView, screenView and scrollView.
     */
    public final ContextProvider buildContentView(Context displayContext) {
        ContextProvider wrapped = new ContextProvider(this, displayContext);
        usbReceiver = new UsbTouchFallback(wrapped);
        wrapped.setBackgroundColor(android.graphics.Color.BLACK);
        Point displaySize = DisplayUtils.getDisplaySize(displayContext, display);
        // The third argument is true only for non-spatial MIRACAST on a display taller than it is
        // wide, for example 1080x1920. Spatial output ignores the saved rotation and passes 0.
        streamView = new ReceiverStreamView(this, displayContext,
                !isSpatial() && protocol == ReceiverProtocol.MIRACAST && displaySize.y > displaySize.x,
                isSpatial() ? 0 : ECFieldPoint.outputPreferences(displayContext)
                        .getInt("output_rotation", 0));
        // From API 26 the view can take pointer capture and receives captured mouse events through
        // PointerCaptureListener.
        if (Build.VERSION.SDK_INT >= 26) {
            ApiCompat.enableCapture(streamView);
            streamView.setOnCapturedPointerListener(new PointerCaptureListener(this));
        }
        double aspectRatio = 0;
        // Only non-spatial, non-2D output derives a ratio from the rotated display size. For
        // example, 1920x1080 gives 1.778. Math.max guards against a zero height.
        if (videoOutput != null && !isSpatial()) {
            Point outputSize = DisplayUtils.rotatePoint(DisplayUtils.getDisplaySize(this, display),
                    getSharedPreferences("arctrl_moonlight_output", MODE_PRIVATE).getInt("output_rotation", 0));
            aspectRatio = (double) outputSize.x / Math.max(1, outputSize.y);
        }
        // The primary spatial display passes 0. Any other case without a computed ratio uses 16:9.
        streamView.setDesiredAspectRatio(isPrimaryDisplay() ? 0 : aspectRatio > 0 ? aspectRatio : 16.0 / 9.0);
        streamView.setOutputCallback(this);
        streamView.setOnKeyListener(new KeyListener(this));
        wrapped.addView(streamView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));

        screenView = new ReceiverScreenView(displayContext, protocol, display, isSpatial(),
                new ReceiverAction(this, 3), new ReceiverAction(this, 4));
        ScrollView scroll = new ScrollView(screenView.getContext());
        scroll.setFillViewport(true);
        scroll.addView(screenView);
        scrollView = scroll;
        wrapped.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));

        if (protocol == ReceiverProtocol.CARLINK) {
            carlinkApps = new AppGridView(displayContext, R.string.tv_carlink_apps,
                    new AppListListener(this, 0),
                    new FinishActivityTask(this, 0));
            // Each app grid starts hidden. Teardown hides and empties it again when its session
            // closes.
            carlinkApps.setVisibility(View.GONE);
            wrapped.addView(carlinkApps, new FrameLayout.LayoutParams(-1, -1));
        }
        if (protocol == ReceiverProtocol.HICAR) {
            hicarApps = new AppGridView(displayContext, R.string.tv_hicar_apps,
                    new AppListListener(this, 1),
                    new FinishActivityTask(this, 1));
            hicarApps.setVisibility(View.GONE);
            wrapped.addView(hicarApps, new FrameLayout.LayoutParams(-1, -1));
            hicarIcon = new ImageView(displayContext);
            hicarIcon.setVisibility(View.GONE);
            // The icon is a third of the shorter display side, capped at 360 px. For example,
            // 1920x1080 gives 360, and 800x480 gives 160.
            int iconSize = Math.min(360, Math.min(displaySize.x, displaySize.y) / 3);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The icon is inserted directly after waitingView in the status layout.
            screenView.addView(hicarIcon, screenView.indexOfChild(screenView.waitingView) + 1, params);
        }
        return wrapped;
    }

    public final void startOutput() {
        // Does nothing during a stop or after the activity is finishing or destroyed.
        if (restarting || isFinishing() || isDestroyed()) return;
        started = true;
        if (protocol == ReceiverProtocol.AIRPLAY) outputController.activate(ReceiverProtocol.AIRPLAY);
        else if (protocol == ReceiverProtocol.MOONLIGHT) {
            outputController.activate(ReceiverProtocol.MOONLIGHT);
            // moonlightHid is set only if activation left MOONLIGHT active and Bluetooth HID is
            // available. Otherwise it, and Game.d2, become null.
            moonlightHid = outputController.activeProtocol == ReceiverProtocol.MOONLIGHT
                    && BluetoothSupport.isHidAvailable(outputController.context)
                    ? outputController.moonlightHid : null;
            Game.d2 = moonlightHid;
        }
        if (protocol == ReceiverProtocol.MOONLIGHT) {
            ((ReceiverApplication) getApplication()).playerActivity = this;
            // stereo_enabled is stored as true exactly when a non-2D video output exists.
            getSharedPreferences("arctrl_moonlight_output", MODE_PRIVATE)
                    .edit().putBoolean("stereo_enabled", videoOutput != null).apply();
            try {
                startService(new Intent(this, MoonlightPrivateControlService.class));
            } catch (RuntimeException | LinkageError e) {
                Log.e("Receiver", "Cannot start Moonlight listener", e);
                showStatus(false, getString(R.string.tv_start_failed) + "\n" + e.getMessage());
            }
        } else if (surface != null && surface.isValid()) {
            onSurfaceCreated(surface);
        }
    }

    /**
     * Forwards mouse events to MIRACAST only while video is showing. A press without button state
     * counts as button 1, up or cancel releases all buttons, and coordinates are scaled to
     * 0..65535 across the stream view.
     */
    public final boolean handleMiracastMouse(MotionEvent value) {
        if (miracast == null || !resumed || !value.isFromSource(InputDevice.SOURCE_MOUSE)) return false;
        int action = value.getActionMasked();
        int buttons = mouseButtons = value.getButtonState();
        if (action == MotionEvent.ACTION_DOWN && buttons == 0) mouseButtons = 1;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) mouseButtons = 0;
        miracast.mouse(scaleTo16Bit(value.getX(), streamView.getWidth()),
                scaleTo16Bit(value.getY(), streamView.getHeight()), mouseButtons,
                Math.round(value.getAxisValue(MotionEvent.AXIS_VSCROLL)),
                Math.round(value.getAxisValue(MotionEvent.AXIS_HSCROLL)));
        return true;
    }

    public final boolean sendMiracastKey(int key, boolean down) {
        // Volume keys are never forwarded, and report false, as does any key when no MIRACAST
        // session is showing video.
        if (miracast == null || !resumed || key == KeyEvent.KEYCODE_VOLUME_UP
                || key == KeyEvent.KEYCODE_VOLUME_DOWN) return false;
        miracast.key(key, down);
        return true;
    }

    @Override public final void onRequestPermissionsResult(int code, String[] permissions,
            int[] results) {
        super.onRequestPermissionsResult(code, permissions, results);
        // Only request code 10 with its first permission granted retries Wi-Fi Direct advertising.
        if (code == 10 && results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            startWfdAdvertising();
        }
    }

    /**
     * Maps a pixel coordinate onto 0..65535. With dimension 1920 the divisor is 1919, so 0 gives
     * 0, 959.5 gives 32768 and 1919 gives 65535. Out-of-range input clamps, and a dimension of 0
     * or 1 uses divisor 1.
     */
    public static int scaleTo16Bit(float value, int dimension) {
        int maximum = Math.max(1, dimension - 1);
        return Math.max(0, Math.min(65535, Math.round(value * 65535f / maximum)));
    }

    public final void startWfdAdvertising() {
        // Runs at most once per MIRACAST session: teardown clears wifiAdvertiser, which allows the
        // next attempt.
        if (miracast == null || wifiAdvertiser != null) return;
        String locationPermission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.NEARBY_WIFI_DEVICES"
                : Manifest.permission.ACCESS_FINE_LOCATION;
        // From API 23, a missing permission triggers a request and returns.
        // onRequestPermissionsResult calls this method again.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(locationPermission) != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.request(this, new String[] { locationPermission });
            return;
        }
        wifiAdvertiser = new WifiDirectController2(this, new DispatchTask2(8, this));
        // Without a Wi-Fi Direct channel the controller stays assigned, so later calls return
        // early and teardown still closes it.
        if (wifiAdvertiser.channel == null) return;
        try {
            wifiAdvertiser.setWfdInfo(true, new WfdActionListener(wifiAdvertiser, 0));
        } catch (ReflectiveOperationException | RuntimeException e) {
            // A failure only loses Wi-Fi Direct discovery. The DNS-SD registration from
            // registerNsdService stays in place.
            Log.w("MiracastReceiver", "WFD advertisement unavailable; LAN still available", e);
        }
    }

    public final void registerNsdService() {
        nsdManager = (NsdManager) getSystemService(NSD_SERVICE);
        // container_id is generated once and kept in the activity's preferences, so the advertised
        // identity is stable across sessions.
        String id = getPreferences(MODE_PRIVATE).getString("container_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            getPreferences(MODE_PRIVATE).edit().putString("container_id", id).apply();
        }
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(getString(R.string.app_label));
        service.setServiceType("_display._tcp.");
        service.setPort(7250);
        service.setAttribute("container_id", "{" + id + "}");
        nsdRegistration = new NsdRegistrationListener();
        nsdManager.registerService(service, NsdManager.PROTOCOL_DNS_SD, nsdRegistration);
    }

    /**
     * Ends the current session and resets input state. It runs both on surface loss and inside
     * stopThen, and every step checks for null, so repeated calls are harmless.
     */
    public final void teardown() {
        // Runs first, while resumed may still be true, so that setResumed resets HID and pointer
        // capture for AIRPLAY.
        setResumed(false);
        lastBackMillis = -1L;
        lastHicarBackMillis = -1L;
        // Any generation captured by an earlier start stops matching from here on.
        sessionGeneration++;
        // Lets the next onSurfaceCreated start again even on the same surface.
        lastSurface = null;
        if (usbVideo != null) {
            usbVideo.close();
            usbVideo = null;
        }
        DecoderHandle spatial = spatialSession;
        spatialSession = null;
        // Detaches the decoder from the view surface before it is handed off for release.
        if (spatial != null) spatial.setOutputSurface(null);
        if (protocol == ReceiverProtocol.AIRPLAY && spatial != null) {
            // AIRPLAY defers new output until closeAndRelease has run for this decoder.
            deferOutput = true;
        }
        WifiManager.MulticastLock multicast = multicastLock;
        WifiManager.WifiLock wifi = wifiLock;
        multicastLock = null;
        wifiLock = null;
        // The locks and the decoder are released on EXECUTOR, after any task queued earlier.
        EXECUTOR.execute(new ReleaseTask(this, spatial, wifi, multicast, 0));
        if (wifiAdvertiser != null) {
            wifiAdvertiser.close();
            wifiAdvertiser = null;
        }
        if (nsdRegistration != null) {
            // An IllegalArgumentException from unregisterService is ignored.
            try { nsdManager.unregisterService(nsdRegistration); }
            catch (IllegalArgumentException ignored) {}
            nsdRegistration = null;
        }
        CarlinkRenderer retained = carlinkRenderer;
        carlinkRenderer = null;
        if (miracast != null) {
            // A retained renderer is closed only after the MIRACAST receiver closes. Without a
            // receiver, the renderer is closed directly.
            if (retained != null) miracast.closeAfter(new CloseTask(retained, 0));
            else miracast.close();
            miracast = null;
        } else if (retained != null) {
            retained.close();
        }
        if (carlink != null) {
            carlink.close();
            carlink = null;
            // carlinkApps exists here because carlink is only created for CARLINK, whose content
            // always builds that grid. The same holds for the HiCar views below.
            carlinkApps.setVisibility(View.GONE);
            carlinkApps.setApps(Collections.emptyList());
        }
        if (hicar != null) {
            hicar.close();
            hicar = null;
            hicarApps.setVisibility(View.GONE);
            hicarApps.setApps(Collections.emptyList());
            hicarIcon.setVisibility(View.GONE);
            hicarIcon.setImageDrawable(null);
        }
        // For AIRPLAY the decoder is not closed here; it was only passed to ReleaseTask.
        if (protocol != ReceiverProtocol.AIRPLAY && spatial != null) spatial.close();
    }

    /**
     * Runs once the deferred release has closed. It clears deferOutput and replays the newest
     * surface that onSurfaceCreated stored in the meantime, but only while that surface is still
     * valid and the activity is alive.
     */
    public static void closeAndRelease(ReceiverPlayerActivity activity, DecoderHandle release) {
        try {
            // The old decoder is closed before deferOutput is cleared, so a replayed surface never
            // starts while it is open.
            release.close();
            activity.deferOutput = false;
            Surface pending = activity.deferredSurface;
            activity.deferredSurface = null;
            if (pending != null && pending.isValid() && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.onSurfaceCreated(pending);
            }
        } catch (Throwable error) {
            // Whatever close throws is rethrown unchanged.
            throw rethrow(error);
        }
    }

    /**
     * Reaches Activity.finish directly, bypassing the override that would start another stop.
     */
    public static void callSuperFinish(ReceiverPlayerActivity activity) {
        activity.superFinish();
    }

    /**
     * Marks the activity as restarting and not started before teardown, so nothing restarts during
     * the stop. The continuation is then wrapped in ReceiverTask 1. For AIRPLAY that task runs on
     * EXECUTOR, behind the release queued by teardown; for other protocols it runs at once on the
     * calling thread.
     */
    public final void stopThen(Runnable continuation) {
        restarting = true;
        started = false;
        teardown();
        Runnable finish = new ReceiverTask(1, this, continuation);
        if (protocol == ReceiverProtocol.AIRPLAY) {
            EXECUTOR.execute(new ReceiverTask(2, this, finish));
        } else {
            finish.run();
        }
    }

    public final void onBackKey() {
        if (isFinishing()) return;
        long now = SystemClock.uptimeMillis();
        // A CARLINK session that shows video or has apps listed needs a second press. Without such
        // a session, one press finishes.
        if (carlink != null && (resumed || !carlinkApps.apps.isEmpty())) {
            // Only a second press within the double-press window finishes the activity.
            if (lastBackMillis < 0 || now - lastBackMillis > BACK_DOUBLE_MS) {
                lastBackMillis = now;
                WifiDirectController session = carlink.advertiseSession;
                if (session != null) {
                    ControlSession recorder = session.controlSession;
                    // A first press is also reported by queuing StatsEvent 1 on the advertise
                    // session's control session, if one exists.
                    if (recorder != null) recorder.enqueue(new StatsEvent(recorder, 1));
                }
                return;
            }
        }
        finish();
    }

    public final boolean handleCarlinkBack(KeyEvent event) {
        // Consumes both the down and up events of CARLINK back. Only a non-canceled up acts.
        if (protocol != ReceiverProtocol.CARLINK || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) onBackKey();
        return true;
    }

    @Override public final void onBackPressed() {
        if (protocol == ReceiverProtocol.CARLINK) onBackKey();
        else if (protocol == ReceiverProtocol.HICAR) {
            // HICAR with a ready session needs a double press. The first press sends a DOWN then
            // an UP action; a second press within BACK_DOUBLE_MS, while the player is busy and has
            // a channel, marks it not ready and deactivates it. Without a ready session, back
            // finishes.
            if (resumed && hicar != null && hicar.ready) {
                long now = SystemClock.uptimeMillis();
                if (lastHicarBackMillis >= 0 && now - lastHicarBackMillis <= BACK_DOUBLE_MS
                        && hicar.busy && hicar.channel != null) {
                    hicar.ready = false;
                    hicar.setActive(false);
                } else {
                    lastHicarBackMillis = now;
                    ConnectionState down = hicar.session;
                    if (down != null) down.send(new ActionHolder(Direction.DOWN));
                    ConnectionState up = hicar.session;
                    if (up != null) up.send(new ActionHolder(Direction.UP));
                }
            } else {
                finish();
            }
        } else if (protocol == ReceiverProtocol.AIRPLAY) finish();
        else if (resumed && miracast != null) {
            sendMiracastKey(KeyEvent.KEYCODE_BACK, true);
            sendMiracastKey(KeyEvent.KEYCODE_BACK, false);
        } else super.onBackPressed();
    }

    public final void startAirPlay(Surface output, Point size) {
        // Pre-incremented, so this AirPlay start gets a fresh generation that teardown will
        // invalidate.
        int generation = ++sessionGeneration;
        // With a non-2D decoder the display refresh rate is not passed, and 0 is sent instead.
        float refreshHz = videoOutput == null ? display.getRefreshRate() : 0;
        try {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("airplay-receiver");
            // Non-reference-counted locks are freed by a single release, however often they were
            // acquired. teardown hands both locks to ReleaseTask.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "airplay-receiver-stream");
            wifiLock.setReferenceCounted(false);
            SharedPreferences prefs = getSharedPreferences("airplay_identity", MODE_PRIVATE);
            // A stored identity is reused. A new one has six hex bytes: 02, then the low five
            // bytes of a random UUID. For example, low bits ending in ...0504030201 give
            // 02:01:02:03:04:05.
            String identity = prefs.getString("id", null);
            if (identity == null) {
                UUID uuid = UUID.randomUUID();
                long bits = uuid.getLeastSignificantBits();
                identity = String.format(Locale.ROOT, "02:%02x:%02x:%02x:%02x:%02x",
                        bits & 255, bits >>> 8 & 255, bits >>> 16 & 255,
                        bits >>> 24 & 255, bits >>> 32 & 255);
                // commit writes synchronously. A failed save throws, which the catch below turns
                // into an error report.
                if (!prefs.edit().putString("id", identity).commit()) throw new IllegalStateException("Cannot save AirPlay identity");
            }
            // Startup continues on EXECUTOR with the generation, identity, size, output surface
            // and refresh rate.
            EXECUTOR.execute(new AirPlayStartTask(this, generation, identity, size, output, refreshHz));
        } catch (RuntimeException e) {
            String error = e.toString();
            // Failures are posted to the UI thread together with the generation of the attempt.
            runOnUiThread(new ReceiverTaskRunnable(generation, 2, this, error));
        }
    }

    /**
     * Applies a reported video size. Non-positive sizes are ignored. The size goes to the CARLINK
     * background session's sendCount and receiveCount when present; with a non-2D decoder the view
     * is left unchanged. Otherwise a renderer also sizes the view, and the aspect ratio is set,
     * for example 1280x720 gives 1.778.
     */
    public static void applyVideoSize(ReceiverPlayerActivity activity, int width, int height) {
        if (width <= 0 || height <= 0) return;
        CarlinkBleService carlink = activity.carlink;
        if (carlink != null) {
            WifiDirectController session = carlink.advertiseSession;
            if (session != null) {
                BackgroundSession meter = session.backgroundSession;
                if (meter != null) {
                    meter.sendCount = width;
                    meter.receiveCount = height;
                }
            }
        }
        if (activity.spatialSession != null) return;
        if (activity.carlinkRenderer != null) activity.streamView.setSize(width, height);
        activity.streamView.setDesiredAspectRatio((double) width / height);
    }

    public static void showHicarApps(ReceiverPlayerActivity activity) {
        // With no apps, the waiting text shows either loading or an empty list, depending on
        // hicarLoaded, and the status panel stays visible.
        if (activity.hicarApps.apps.isEmpty()) {
            activity.screenView.waitingView.setText(activity.hicarLoaded
                    ? R.string.tv_hicar_apps_empty : R.string.tv_hicar_loading);
            return;
        }
        activity.scrollView.setVisibility(View.GONE);
        activity.hicarApps.setVisibility(View.VISIBLE);
        activity.hicarApps.requestFocus();
    }

    public final boolean handleAirPlayKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only a showing AIRPLAY session handles keys. Back, menu and volume keys always fall
        // through, as does anything while the shared controller has another protocol active.
        if (!resumed || protocol != ReceiverProtocol.AIRPLAY || outputController == null
                || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || outputController.activeProtocol != ReceiverProtocol.AIRPLAY) {
            return false;
        }
        AirPlayHidController hid = outputController.airPlayHid;
        if (hid == null) return false;
        // A fallback key event is consumed without a report when the profile is GAMEPAD or the
        // event comes from a gamepad.
        if ((event.getFlags() & KeyEvent.FLAG_FALLBACK) == 0
                || hid.profile != BluetoothMode.GAMEPAD && !BluetoothSupport.isGamepadEvent(event)) {
            // Pointer and keyboard profiles send non-gamepad keys through pointerInput. Gamepad
            // keys, a disconnected controller or a refused key return false.
            if (hid.profile == BluetoothMode.POINTER || hid.profile == BluetoothMode.KEYBOARD) {
                if (BluetoothSupport.isGamepadEvent(event) || !hid.isConnected() || !hid.pointerInput.sendKey(event)) {
                    return false;
                }
            } else {
                // Every other profile handles gamepad keys only.
                if (!BluetoothSupport.isGamepadEvent(event)) return false;
                int triggerKey = event.getKeyCode();
                Integer triggerAxis;
                if (triggerKey == KeyEvent.KEYCODE_BUTTON_L2) {
                    triggerAxis = MotionEvent.AXIS_LTRIGGER;
                } else if (triggerKey == KeyEvent.KEYCODE_BUTTON_R2) {
                    triggerAxis = MotionEvent.AXIS_RTRIGGER;
                } else {
                    triggerAxis = null;
                }
                // Analog triggers are handled through motion events instead.
                if (triggerAxis != null) {
                    InputDevice device = event.getDevice();
                    // L2 and R2 from a device with an analog trigger axis are swallowed here.
                    if (device != null && device.getMotionRange(triggerAxis, InputDevice.SOURCE_JOYSTICK) != null) {
                        return true;
                    }
                }
                Integer button = BluetoothSupport.mapGamepadButton(event.getKeyCode());
                if (button != null) {
                    int buttons = hid.stepCounter;
                    // The mapped button bit is set in hid.stepCounter on down and cleared
                    // otherwise. For example, mask 0b101 with button 0b010 released stays 0b101. A
                    // report then follows; an unmapped button is consumed without one.
                    hid.stepCounter = event.getAction() == KeyEvent.ACTION_DOWN ? button | buttons : ~button & buttons;
                    hid.sendReport(false);
                }
            }
        }
        return true;
    }

    /**
     * Turns AIRPLAY input into HID reports. A gamepad profile sends joystick axes, a touchscreen
     * acts as a touchpad, and a mouse sends relative motion and buttons. Leaving the labeled block
     * with handled still false passes the event on.
     */
    public final boolean handleAirPlayMotion(MotionEvent event) {
        boolean handled = false;
        if (!resumed || protocol != ReceiverProtocol.AIRPLAY || outputController == null) return false;
        OutputController controller = outputController;
        handling: {
            if (controller.activeProtocol != ReceiverProtocol.AIRPLAY) break handling;
            AirPlayHidController hid = controller.airPlayHid;
            if (hid == null) break handling;
            if (hid.profile == BluetoothMode.GAMEPAD) {
                if (BluetoothSupport.isGamepadSource(event.getSource())) {
                    int[] axes = BluetoothSupport.gamepadAxes(event);
                    if (axes != null) {
                        // gamepadAxes may return null; the event still counts as handled.
                        hid.reportValues = axes;
                        hid.sendReport(true);
                    }
                    handled = true;
                }
            } else if (event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                // The touch screen acts as a touchpad: one finger moves, two fingers scroll, a tap clicks.
                if (hid.isConnected()) {
                    MotionFilter gesture = hid.motionFilter;
                    ByteStreamHandler sink = gesture.sink;
                    float density = gesture.density;
                    int touchSlop = gesture.touchSlop;
                    int actionMasked = event.getActionMasked();
                    // Touch down starts tracking as a possible tap, clears fractional remainders
                    // and sets the anchor from this event.
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        gesture.remainderX = 0f;
                        gesture.remainderY = 0f;
                        gesture.tracking = true;
                        gesture.tapCandidate = true;
                        gesture.resetAnchor(event, -1);
                    } else if (actionMasked == MotionEvent.ACTION_UP) {
                        // A tap needs a release within the long-press timeout and within touchSlop
                        // of the anchor, with no earlier move or extra finger.
                        if (gesture.tracking && gesture.tapCandidate && event.getEventTime() - event.getDownTime()
                                <= ViewConfiguration.getLongPressTimeout()) {
                            float slop = touchSlop;
                            if (Math.abs(event.getX() - gesture.lastX) <= slop
                                    && Math.abs(event.getY() - gesture.lastY) <= slop) {
                                gesture.tapListener.invoke();
                            }
                        }
                        gesture.tracking = false;
                        gesture.tapCandidate = false;
                        gesture.remainderX = 0f;
                        gesture.remainderY = 0f;
                    } else if (actionMasked == MotionEvent.ACTION_MOVE) {
                        if (gesture.tracking) {
                            // Movement uses the centroid of all pointers, so two fingers moving
                            // together count as one motion.
                            int pointerCount = event.getPointerCount();
                            float sumX = 0f;
                            for (int index = 0; index < pointerCount; index++) {
                                if (index != -1) {
                                    sumX += event.getX(index);
                                }
                            }
                            float centerX = sumX / event.getPointerCount();
                            int pointerCountY = event.getPointerCount();
                            float sumY = 0f;
                            for (int index = 0; index < pointerCountY; index++) {
                                if (index != -1) {
                                    sumY = event.getY(index) + sumY;
                                }
                            }
                            float centerY = sumY / event.getPointerCount();
                            // Until the centroid leaves the touchSlop box, moves are swallowed and
                            // the anchor is not updated, so small jitter still ends as a tap.
                            if (gesture.tapCandidate) {
                                float slop = touchSlop;
                                if (Math.abs(centerX - gesture.lastX) <= slop && Math.abs(centerY - gesture.lastY) <= slop) {
                                    handled = true;
                                    break handling;
                                }
                            }
                            gesture.tapCandidate = false;
                            // One finger moves the pointer by 1.8 px per dp and keeps the
                            // fraction. With density 2, a 3 px move gives 2.7: dx 2 with 0.7 left
                            // over. A following 1 px gives 0.9 + 0.7 = 1.6: dx 1.
                            if (event.getPointerCount() == 1) {
                                float moveX = (centerX - gesture.lastX) * 1.8F / density + gesture.remainderX;
                                float moveY = (centerY - gesture.lastY) * 1.8F / density + gesture.remainderY;
                                int dx = (int) moveX;
                                int dy = (int) moveY;
                                gesture.remainderX = moveX - dx;
                                gesture.remainderY = moveY - dy;
                                if (dx != 0 || dy != 0) {
                                    sink.invoke(dx, dy, 0);
                                }
                            } else {
                                // Two or more fingers scroll one wheel step per 24 dp. With
                                // density 2, moving up 48 px gives +1, and moving down gives
                                // negative steps.
                                float scroll = (gesture.lastY - centerY) / (density * 24.0F) + gesture.remainderY;
                                int wheel = (int) scroll;
                                gesture.remainderY = scroll - wheel;
                                if (wheel != 0) {
                                    sink.invoke(0, 0, wheel);
                                }
                            }
                            gesture.lastX = centerX;
                            gesture.lastY = centerY;
                        }
                    } else if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        gesture.tracking = false;
                        gesture.tapCandidate = false;
                        gesture.remainderX = 0f;
                        gesture.remainderY = 0f;
                    } else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN
                            || actionMasked == MotionEvent.ACTION_POINTER_UP) {
                        // A finger added or lifted cancels the tap and re-anchors. On a lift, the
                        // lifting pointer's index is passed; otherwise -1 is passed.
                        gesture.tapCandidate = false;
                        gesture.remainderX = 0f;
                        gesture.remainderY = 0f;
                        gesture.resetAnchor(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                                ? event.getActionIndex() : -1);
                    }
                    handled = true;
                }
            } else {
                // Mouse deltas prefer the relative axes. A relative-mouse source uses its X and Y
                // as they are, and an absolute mouse uses the difference from the last position
                // kept in lastYaw and lastPitch. NaN there yields 0 on the first move.
                boolean relative = event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE);
                if (hid.isConnected() && (relative || event.isFromSource(InputDevice.SOURCE_MOUSE))) {
                    int actionMasked = event.getActionMasked();
                    float relativeX = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
                    float relativeY = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
                    boolean moving = actionMasked == MotionEvent.ACTION_MOVE
                            || actionMasked == MotionEvent.ACTION_HOVER_MOVE;
                    boolean hasRelative = relativeX != 0.0F || relativeY != 0.0F;
                    int dx;
                    if (!moving) {
                        dx = 0;
                    } else if (hasRelative) {
                        dx = (int) relativeX;
                    } else if (relative) {
                        dx = (int) event.getX();
                    } else if (Float.isNaN(hid.lastYaw)) {
                        dx = 0;
                    } else {
                        dx = (int) (event.getX() - hid.lastYaw);
                    }
                    int dy;
                    if (!moving) {
                        dy = 0;
                    } else if (hasRelative) {
                        dy = (int) relativeY;
                    } else if (relative) {
                        dy = (int) event.getY();
                    } else if (Float.isNaN(hid.lastPitch)) {
                        dy = 0;
                    } else {
                        dy = (int) (event.getY() - hid.lastPitch);
                    }
                    hid.lastYaw = event.getX();
                    hid.lastPitch = event.getY();
                    int buttons;
                    // A press without button state counts as button 1, up or cancel releases all
                    // buttons, and hover enter or exit keeps the last sent mask.
                    if (actionMasked == MotionEvent.ACTION_DOWN) {
                        int state = event.getButtonState();
                        buttons = state != 0 ? state : 1;
                    } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                        buttons = 0;
                    } else if (actionMasked == MotionEvent.ACTION_HOVER_ENTER
                            || actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                        buttons = hid.reportIndex;
                    } else {
                        buttons = event.getButtonState();
                    }
                    // Cancel and hover exit forget the last position, so the next move starts from
                    // zero instead of jumping.
                    if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_HOVER_EXIT) {
                        hid.lastYaw = Float.NaN;
                        hid.lastPitch = Float.NaN;
                    }
                    int wheel;
                    if (actionMasked == MotionEvent.ACTION_SCROLL) {
                        wheel = Math.round(event.getAxisValue(MotionEvent.AXIS_VSCROLL));
                    } else {
                        wheel = 0;
                    }
                    // A report is sent only when something changed. reportIndex advances only if
                    // pointerInput accepts the report; a refused report leaves the event
                    // unhandled.
                    if (dx != 0 || dy != 0 || wheel != 0 || buttons != hid.reportIndex) {
                        if (hid.pointerInput.report(dx, dy, buttons, wheel)) {
                            if (buttons != hid.reportIndex && Log.isLoggable("AirPlayHidController", Log.DEBUG)) {
                                Log.d("AirPlayHidController", "AirPlay mouse button report accepted");
                            }
                            hid.reportIndex = buttons;
                            handled = true;
                        }
                    } else {
                        handled = true;
                    }
                }
            }
        }
        // After a handled mouse event, a focused stream view in a focused window takes pointer
        // capture if it does not already hold it.
        if (handled && Build.VERSION.SDK_INT >= 26 && event.isFromSource(InputDevice.SOURCE_MOUSE)) {
            View view = streamView;
            if (view != null && view.hasFocus() && streamView.hasWindowFocus() && !streamView.hasPointerCapture()) {
                streamView.requestPointerCapture();
            }
        }
        return handled;
    }

    public final void startCarlink(Surface output, Point size) {
        // Needs BLE and Wi-Fi Direct support and every permission that CarlinkBleService checks;
        // otherwise only a status message is shown.
        if (!CarlinkBleService.supportsBleAndWifiDirect(this)
                || CarlinkBleService.getMissingPermissions(this).length != 0) {
            showStatus(false, getString(R.string.tv_carlink_need_permission));
            return;
        }
        int generation = sessionGeneration;
        HevcDecoderSelector mode = MiracastReceiver.carLinkVideoMode(display, size.x, size.y,
                carlinkRenderer != null);
        carlink = new CarlinkBleService(this, mode, new OutputTarget(this, generation, output, mode));
        // The Bluetooth state receiver is registered, and advertising starts, only for a service
        // that is open and not yet registered.
        if (!carlink.closed && !carlink.receiverRegistered) {
            CloseUtils.registerReceiver(this, carlink.broadcastReceiver,
                    new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
            carlink.receiverRegistered = true;
            carlink.startAdvertising();
        }
    }

    /**
     * Switches between video and the status panel. A null detail shows the default waiting text.
     * Focus goes to a visible app grid first, then to the stream when video shows, or to the
     * settings button after video stops. The presentation's panel mirrors the state.
     */
    public final void showStatus(boolean video, String detail) {
        boolean wasResumed = resumed;
        setResumed(video);
        scrollView.setVisibility(video ? View.GONE : View.VISIBLE);
        streamView.setFocusableInTouchMode(video);
        streamView.setFocusable(video);
        screenView.waitingView.setText(detail == null
                ? getString(R.string.tv_waiting) : detail);
        if (carlinkApps != null && carlinkApps.isShown() || hicarApps != null && hicarApps.isShown()) {
            if (hicarApps != null && hicarApps.isShown()) hicarApps.requestFocus();
            else if (carlinkApps != null) carlinkApps.requestFocus();
        } else if (video) {
            streamView.requestFocus();
        } else if (wasResumed) {
            screenView.settingsButton.requestFocusFromTouch();
        }
        if (presentationScreen != null) {
            presentationScreen.waitingView.setText(video ? R.string.tv_receiving : R.string.tv_waiting);
        }
    }

    public final void setResumed(boolean video) {
        // Only a change from showing to not showing on AIRPLAY releases pointer capture and clears
        // the shared HID inputs.
        if (!video && resumed && protocol == ReceiverProtocol.AIRPLAY && outputController != null) {
            if (Build.VERSION.SDK_INT >= 26 && streamView != null && streamView.hasPointerCapture()) {
                streamView.releasePointerCapture();
            }
            AirPlayHidController airPlayHid = outputController.airPlayHid;
            if (airPlayHid != null) airPlayHid.resetState();
            MoonlightHidController moonlight = outputController.moonlightHid;
            if (moonlight != null) {
                moonlight.pressedKeys.clear();
                moonlight.touchInput.reset();
                if (moonlight.compositeHid != null) moonlight.compositeHid.clearInputs();
            }
        }
        resumed = video;
    }

    public final void setCarlinkAppsVisible(boolean value) {
        carlinkApps.setVisibility(value ? View.VISIBLE : View.GONE);
        // Hiding the grid returns focus to the stream only while video is showing.
        if (value) carlinkApps.requestFocus();
        else if (resumed) streamView.requestFocus();
    }

    public final boolean showFormatDialog(Activity owner) {
        // Returns false when there is no output, the owner is going away, the dialog is already
        // open or no decoder exists. Then key dispatch continues.
        if (videoOutput == null || owner.isFinishing() || owner.isDestroyed()
                || videoOutput.errorDialog != null && videoOutput.errorDialog.isShowing()) return false;
        StereoOutputSession processor = videoOutput.decoder;
        if (processor == null) return false;
        FrameProcessor frames = processor.frameProcessor;
        StereoFormat current = frames.format;
        boolean depth = frames.depthSource != null;
        ExtraParams formats = BluetoothSupport.createList();
        formats.add(StereoFormat.TWO_D);
        formats.add(StereoFormat.STEREO_FULL);
        formats.add(StereoFormat.STEREO_HALF);
        // TWO_D_TO_3D is offered only when the frame processor has a depth source.
        if (depth) formats.add(StereoFormat.TWO_D_TO_3D);
        // The checked row is the current format's position in the sorted list. A format not
        // offered gives -1, which leaves no row checked.
        ExtraParams options = BluetoothSupport.sorted(formats);
        ArrayList<String> names = new ArrayList<>(CollectionSizes.sizeOrDefault(options, 10));
        ListIterator iterator = options.listIterator(0);
        while (iterator.hasNext()) {
            // Label for each format, by declaration order.
            int label;
            switch (((StereoFormat) iterator.next()).ordinal()) {
                case 0: label = R.string.tv_format_full; break;
                case 1: label = R.string.tv_format_half; break;
                case 2: label = R.string.tv_format_2d; break;
                case 3: label = R.string.tv_depth_conversion; break;
                default:
                    Logger2.unreachable();
                    return false;
            }
            names.add(owner.getString(label));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                .setTitle(R.string.tv_content_format)
                .setSingleChoiceItems(names.toArray(new String[0]),
                        options.indexOf(current), new DialogChoiceListener(processor, options, 0))
                .setNegativeButton(android.R.string.cancel, null);
        UltrawideController controller = videoOutput.spatialRenderer;
        if (controller != null) {
            // Recenter and dialog key forwarding are added only while a spatial renderer exists.
            builder.setNeutralButton(R.string.tv_recenter, new DialogButtonListener(0, controller))
                    .setOnKeyListener(new KeyDispatchListener(0, videoOutput));
        }
        // Storing the dialog in errorDialog also blocks a second dialog while this one shows.
        videoOutput.errorDialog = builder.show();
        return true;
    }

    public final void showSpatialError(String message) {
        // Errors after a stop has begun, or once the activity is finishing, are not reported.
        if (restarting || isFinishing() || isDestroyed()) return;
        Log.e("ReceiverSpatial", String.valueOf(message));
        Toast.makeText(this, getString(R.string.tv_spatial_failed, message),
                Toast.LENGTH_LONG).show();
        finish();
    }

    public final void startHicar(Surface output, Point size) {
        int generation = sessionGeneration;
        hicarReadyFlag = null;
        hicarLoaded = false;
        // The refresh rate is rounded with a floor of 1, for example 59.94 gives 60, and a
        // reported 0 gives 1.
        hicar = new HicarPlayer(this, output, size.x, size.y,
                Math.max(1, Math.round(display.getRefreshRate())),
                new PlayerCallback(this, generation));
        hicar.start();
    }

    /**
     * Returns a mode at the current physical resolution whose refresh rate is within 1 Hz of 120,
     * for example 119.88. Before API 23, or without such a mode, it returns null.
     */
    private Display.Mode findHighRefreshMode() {
        if (Build.VERSION.SDK_INT < 23) return null;
        Display.Mode selected = display.getMode();
        for (Display.Mode mode : display.getSupportedModes()) {
            if (mode.getPhysicalWidth() == selected.getPhysicalWidth()
                    && mode.getPhysicalHeight() == selected.getPhysicalHeight()
                    && Math.abs(mode.getRefreshRate() - 120f) < 1f) return mode;
        }
        return null;
    }

    // Rethrows checked exceptions from close() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Plain Activity.finish, used by callSuperFinish.
     */
    private void superFinish() {
        super.finish();
    }
}
