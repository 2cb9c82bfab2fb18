/*
 * Runs a started service whose binder accepts incoming connections by target name and hands each
 * to the Route registered under that name. Routes live in a static map, and startListening and
 * stopListening keep a static count, starting the service on the first start and stopping it when
 * the count returns to zero. Each accepted connection receives an increasing id and stays in a
 * static map until its receiver reports close. Route callbacks run in order: preNewConnection, the
 * acceptor handshake, postNewConnection, then messages, descriptors and close.
 */
package com.nortevo.arctrl.arglasslib3dof;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ConnectorOrAcceptor;
import unnamed.ConnectorOrAcceptorStub;
import unnamed.IRemoteTransport;

/**
 * Binder acceptor that hands incoming X1 SDK connections to the route registered
 * for their target name.
 */
public final class X1BinderAcceptorService extends Service {
    /**
     * Implementations get preNewConnection before the acceptor handshake and postNewConnection
     * only if it succeeds.
     */
    public interface Route {
        void preNewConnection(int connectionId, X1BinderConnection connection);
        void postNewConnection(int connectionId, X1BinderConnection connection);
        void onFd(int connectionId, int actionCode, byte[] extra);
        void onMessage(int connectionId, byte[] message);
        void onClose(int connectionId);
    }

    /**
     * Number of outstanding startListening calls; the binder refuses connections while it is zero
     * or below.
     */
    private static final AtomicInteger listening = new AtomicInteger();
    private static final AtomicInteger nextConnectionId = new AtomicInteger();
    private static final ConcurrentHashMap<String, Route> routes = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, X1BinderConnection> connections =
            new ConcurrentHashMap<>();

    public static void registerRoute(String target, Route route) {
        routes.put(Objects.requireNonNull(target), Objects.requireNonNull(route));
    }

    public static void unregisterRoute(String target) {
        routes.remove(target);
    }

    public static void startListening(Context context, int eyeTarget) {
        // Only targets with bit 0 set are accepted; for example 1 and 3 pass, while 2 throws.
        if ((eyeTarget & 1) == 0) {
            throw new UnsupportedOperationException("foreground Acceptor is not on the One path");
        }
        // Only the first listener starts the service; later calls just increment the count.
        if (listening.getAndIncrement() == 0) {
            context.startService(new Intent(context, X1BinderAcceptorService.class));
        }
    }

    public static void stopListening(Context context) {
        if (listening.decrementAndGet() == 0) {
            context.stopService(new Intent(context, X1BinderAcceptorService.class));
        }
    }

    private final ConnectorOrAcceptorStub binder = new ConnectorOrAcceptorStub() {
        @Override
        public boolean connectOrAccept(
                byte[] targetName, int remoteBinderId, IRemoteTransport connector,
                ConnectorOrAcceptor acceptor) throws RemoteException {
            // Refusals return false rather than throwing.
            if (listening.get() <= 0 || targetName == null || connector == null || acceptor == null) {
                return false;
            }
            var target = new String(targetName, StandardCharsets.UTF_8);
            var route = routes.get(target);
            if (route == null) return false;

            // Ids start at 1 and increase for each routed connection.
            int id = nextConnectionId.incrementAndGet();
            var connection = new X1BinderConnection(new X1BinderConnection.Receiver() {
                @Override
                public void onMessage(int connectionId, byte[] message) {
                    route.onMessage(connectionId, message);
                }

                @Override
                public void onFd(int connectionId, int actionCode, byte[] extra) {
                    route.onFd(connectionId, actionCode, extra);
                }

                @Override
                public void onClose(int connectionId) {
                    // The connection leaves the map before the route is told, so the route never
                    // finds a closed connection there.
                    connections.remove(connectionId);
                    route.onClose(connectionId);
                }
            });
            // The remote side is attached before the connection is stored or shown to the route.
            connection.attachRemote(remoteBinderId, connector);
            connections.put(id, connection);
            try {
                route.preNewConnection(id, connection);
                // The acceptor receives the new id and local endpoint; on refusal the entry is
                // removed and postNewConnection is skipped.
                if (!acceptor.connectOrAccept(null, id, connection.localEndpoint(), null)) {
                    connections.remove(id, connection);
                    return false;
                }
                route.postNewConnection(id, connection);
                return true;
            } catch (Throwable t) {
                // The two-argument remove deletes the entry only if it still maps to this
                // connection; the failure is then rethrown to the caller.
                connections.remove(id, connection);
                throw t;
            }
        }
    };

    @Override public IBinder onBind(Intent intent) { return binder; }
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
}
