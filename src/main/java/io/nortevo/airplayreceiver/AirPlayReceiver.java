/*
 * Runs a native AirPlay receiver that decodes into a caller-supplied Surface and passes its events
 * to the player activity. The constructor checks for an HEVC decoder that can handle the requested
 * size, then starts the native side and keeps the returned handle until close stops it. The
 * private state, size and error methods post work to the main-thread Handler. The public static
 * setters and showError drop updates once the receiver is closed or the activity has moved to
 * another session.
 */
package io.nortevo.airplayreceiver;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.ExecutorService;

import unnamed.AddressDialogListener;
import unnamed.ByteUtils;
import unnamed.CodecCompanion;
import unnamed.CodecSupport;
import unnamed.DispatchTask3;
import unnamed.DispatchTask5;
import unnamed.Failure;
import unnamed.Logger2;
import unnamed.MathUtils;
import unnamed.PlayerCallback;
import unnamed.ReceiverListener;
import unnamed.ReceiverTaskRunnable;

/**
 * Bridge to the AirPlay receiver JNI library, which renders into the supplied surface.
 */
public final class AirPlayReceiver implements AutoCloseable {
    public static final CodecCompanion Companion = new CodecCompanion();

    private final ReceiverListener listener;

    private final Handler main;

    private volatile boolean closed;

    private long handle;

    public AirPlayReceiver(String deviceId, String serverName, String pin, int width, int height, Surface surface, float frameRate, ReceiverListener listener) {
        // The getClass calls make a null serverName, deviceId, surface or listener fail here with
        // NullPointerException before anything native starts; pin is not checked.
        serverName.getClass();
        deviceId.getClass();
        surface.getClass();
        listener.getClass();
        this.listener = listener;
        main = new Handler(Looper.getMainLooper());
        // Only whether some decoder qualifies matters here; the chosen name is discarded and
        // reaches the native side as a single flag.
        boolean hasHardwareHevc =
            this.videoDecoder(true, width, height) != null;
        handle = start(deviceId, serverName, pin, width, height,
            hasHardwareHevc, surface, frameRate);
        // A zero handle means the native start failed, so construction ends with an exception
        // instead of leaving an unusable receiver.
        if (handle == 0L) {
            Logger2.illegalState("AirPlay receiver could not start");
            throw null;
        }
    }

    @Override
    public void close() {
        // Repeat calls return early, so stop is not called again on a released handle.
        if (closed) {
            return;
        }
        closed = true;
        stop(handle);
        handle = 0L;
    }

    /**
     * Picks the AVC or HEVC MIME type and looks up the named decoder's info. That info goes to
     * buildDecoderOptions only when it supports the width and height; otherwise null is passed
     * with the name.
     */
    private final String[] decoderOptions(String decoderName, boolean useHevc,
                                           int width, int height) {
        String mime = useHevc ? "video/hevc" : "video/avc";
        MediaCodecInfo info = CodecSupport.findCodecInfo(decoderName, mime);
        return MathUtils.buildDecoderOptions(
            CodecSupport.supportsVideoSize(info, mime, width, height, 0) ? info : null, decoderName);
    }

    /**
     * Posts the message to the main looper, so it is handled on the UI thread rather than the
     * calling thread.
     */
    private final void error(String message) {
        main.post(new DispatchTask3(0, this, message));
    }

    /**
     * Returns the name of a usable decoder for the MIME type that supports the size, or null. A
     * preferred decoder, or one reporting low latency on API 30 and later, is returned at once;
     * otherwise the first size-capable one is kept as a fallback. Example: a plain codec followed
     * by a preferred one yields the second name.
     */
    private final String videoDecoder(boolean useHevc, int width, int height) {
        String mime;
        if (useHevc) {
            mime = "video/hevc";
        } else {
            mime = "video/avc";
        }
        Object value;
        try {
            MediaCodecList list = new MediaCodecList(0);
            MediaCodecInfo[] infos =
                list.getCodecInfos();
            infos.getClass();

            value = null;
            int length = infos.length;
            for (int i = 0; i < length; i++) {
                MediaCodecInfo codecInfo = infos[i];
                CodecCompanion companion = Companion;
                codecInfo.getClass();
                if (CodecCompanion.isUsableDecoder(companion, codecInfo)) {
                    String[] types = codecInfo.getSupportedTypes();
                    types.getClass();
                    for (String type : types) {
                        if (!ByteUtils.textEquals(type, mime))
                            continue;

                        Object capabilities;
                        try {
                            capabilities = codecInfo.getCapabilitiesForType(mime);
                        } catch (Throwable t) {
                            capabilities = new Failure(t);
                        }
                        // A failed capabilities lookup becomes null, which ends the scan of this
                        // codec's types and moves on to the next codec.
                        if (capabilities instanceof Failure)
                            capabilities = null;

                        MediaCodecInfo.CodecCapabilities codecCapabilities =
                            (MediaCodecInfo.CodecCapabilities) capabilities;
                        if (codecCapabilities == null) {
                            break;
                        }

                        MediaCodecInfo.VideoCapabilities videoCaps =
                            codecCapabilities.getVideoCapabilities();
                        if (videoCaps != null
                            && videoCaps.isSizeSupported(width, height)) {
                            // Non-preferred decoders without low-latency support are only kept as a fallback.
                            if (!CodecSupport.isPreferredDecoder(codecInfo.getName())
                                && (Build.VERSION.SDK_INT < 30
                                    || !codecCapabilities.isFeatureSupported(
                                        MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency))) {
                                // Keeps the first qualifying name; later fallbacks do not replace
                                // it.
                                if (value == null) {
                                    value = codecInfo.getName();
                                }
                                break;
                            } else {
                                return codecInfo.getName();
                            }
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // Any throwable from the scan replaces the result with a Failure, so even a fallback
            // already found is discarded and null is returned.
            value = new Failure(ignored);
        }
        if (value instanceof Failure)
            value = null;

        String str = (String) value;
        return str;
    }

    /**
     * Ignored after close. Otherwise runs a ReceiverTaskRunnable with the listener's token, code 2
     * and the message on the activity's UI thread. The listener must be a PlayerCallback for the
     * cast to succeed.
     */
    private static final void reportError(AirPlayReceiver receiver, String error) {
        if (!receiver.closed) {
            PlayerCallback receiver0 = (PlayerCallback) receiver.listener;
            Activity activity = receiver0.activity;
            int token = receiver0.token;
            ExecutorService executorService =
                ReceiverPlayerActivity.EXECUTOR;
            activity.runOnUiThread(
                new ReceiverTaskRunnable(token, 2, activity, error));
        }
    }

    private static final void updateStreaming(AirPlayReceiver receiver, boolean active) {
        if (!receiver.closed) {
            PlayerCallback listener = (PlayerCallback) receiver.listener;
            // A token that no longer matches the activity's session generation marks a stale
            // receiver, whose update is dropped.
            if (listener.activity.sessionGeneration == listener.token) {
                listener.activity.showStatus(active, null);
                // The Wi-Fi lock is held only while streaming is active; the isHeld checks keep
                // acquire and release from being repeated.
                if (active) {
                    WifiManager.WifiLock wifiLock =
                        listener.activity.wifiLock;
                    if (wifiLock != null && !wifiLock.isHeld()) {
                        listener.activity.wifiLock.acquire();
                    }
                }

                if (!active) {
                    WifiManager.WifiLock wifiLock =
                        listener.activity.wifiLock;
                    if (wifiLock != null && wifiLock.isHeld()) {
                        listener.activity.wifiLock.release();
                    }
                }
                Log.i("AirPlayReceiver", "Streaming=" + active);
            }
        }
    }

    private static final void updateVideoSize(AirPlayReceiver receiver, int width, int height) {
        if (!receiver.closed) {
            PlayerCallback listener = (PlayerCallback) receiver.listener;
            // Same closed and session-generation checks as the streaming update, then resizes
            // through applyVideoSize.
            if (listener.activity.sessionGeneration == listener.token) {
                ReceiverPlayerActivity.applyVideoSize(listener.activity, width, height);
                Log.i("AirPlayReceiver", "Video format " + width + "x" + height);
            }
        }
    }

    /**
     * Returns a native handle, or 0 when the receiver cannot start.
     */
    private final native long start(String deviceId, String serverName, String pin,
                                    int width, int height, boolean supportsHevc,
                                    Surface surface, float maxFps);

    private final native void stop(long handle);

    static {
        // Loads the library at class initialization, before the constructor can call start.
        System.loadLibrary("airplay_receiver");
    }

    /**
     * Posts the connection flag to the main looper, wrapped in an AddressDialogListener.
     */
    private final void state(boolean connected) {
        main.post(new AddressDialogListener(this, connected, 0));
    }

    private final void size(int width, int height) {
        main.post(new DispatchTask5(this, width, height, 0));
    }

    public static void setStreaming(AirPlayReceiver receiver, boolean active) {
        updateStreaming(receiver, active);
    }

    public static void setVideoSize(AirPlayReceiver receiver, int width, int height) {
        updateVideoSize(receiver, width, height);
    }

    public static void showError(AirPlayReceiver receiver, String error) {
        reportError(receiver, error);
    }
}
