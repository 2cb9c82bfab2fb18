// Stand-in for the bundled game-stream client's private-control service (the client itself is another product).
package com.limelight.privatecontrol;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.limelight.Game;

import java.lang.ref.WeakReference;

import unnamed.AppLogger;

/**
 * Runs while the player is in Moonlight mode and owns the remote-started stream session. The
 * stand-in has no control channel, so no session starts by itself.
 */
public class MoonlightPrivateControlService extends Service {
    /** Runs the health checks and launch tasks. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** True from create until destroy. */
    public volatile boolean active;
    /** Token of the session being streamed; null when none. */
    public volatile String currentSessionId;
    /** Set when the NSD registration must be made again once the old one is gone. */
    public volatile boolean nsdRestartPending;

    /** The name this receiver shows and announces. */
    public static String getDisplayName() {
        return Build.MODEL;
    }

    /** Forgets the launched stream screen, so the health check sees no active Game. */
    public static void clearLaunch() {
        Game.e2 = new WeakReference<>(null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        active = true;
        registerNsd();
    }

    @Override
    public void onDestroy() {
        active = false;
        stopSession("service stopped");
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Announces the control channel; the stand-in has none to announce. */
    public void registerNsd() {
        nsdRestartPending = false;
    }

    /** The stream screen reports that it is still alive. */
    public void refresh(String reason) {
        AppLogger.info("Private control refresh: " + reason + " session=" + currentSessionId);
    }

    /** Ends the current session, if any. */
    public void stopSession(String reason) {
        if (currentSessionId != null) {
            AppLogger.info("Private control session " + currentSessionId + " stopped: " + reason);
        }
        currentSessionId = null;
    }
}
