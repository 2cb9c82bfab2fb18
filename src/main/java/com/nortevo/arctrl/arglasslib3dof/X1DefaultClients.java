package com.nortevo.arctrl.arglasslib3dof;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The acceptor routes the SDK process connects to. start listens and registers the default route
 * once; stop undoes it, and does nothing if start was never called, so the listening count stays
 * paired.
 */
public final class X1DefaultClients {
    public static final String TARGET = "arctrl.x1.default";
    private static boolean started;

    /** Open connections of the default route, by connection id. */
    public static final ConcurrentHashMap<Integer, X1BinderConnection> connections = new ConcurrentHashMap<>();

    private static final X1BinderAcceptorService.Route route = new X1BinderAcceptorService.Route() {
        @Override
        public void preNewConnection(int connectionId, X1BinderConnection connection) {
            connections.put(connectionId, connection);
        }

        @Override
        public void postNewConnection(int connectionId, X1BinderConnection connection) {
            Log.i("Library3DoF", "X1 client connected id=" + connectionId);
        }

        @Override
        public void onFd(int connectionId, int actionCode, byte[] extra) {
            Log.i("Library3DoF", "X1 client fd id=" + connectionId + " fd=" + actionCode);
        }

        @Override
        public void onMessage(int connectionId, byte[] message) {
            Log.i("Library3DoF", "X1 client message id=" + connectionId + " bytes=" + message.length);
        }

        @Override
        public void onClose(int connectionId) {
            connections.remove(connectionId);
            Log.i("Library3DoF", "X1 client closed id=" + connectionId);
        }
    };

    private X1DefaultClients() {
    }

    public static synchronized void start(Context context) {
        if (started) {
            return;
        }
        X1BinderAcceptorService.registerRoute(TARGET, route);
        X1BinderAcceptorService.startListening(context, 1);
        started = true;
    }

    public static synchronized void stop(Context context) {
        if (!started) {
            return;
        }
        started = false;
        X1BinderAcceptorService.unregisterRoute(TARGET);
        X1BinderAcceptorService.stopListening(context);
        for (X1BinderConnection connection : connections.values()) {
            connection.close();
        }
        connections.clear();
    }
}
