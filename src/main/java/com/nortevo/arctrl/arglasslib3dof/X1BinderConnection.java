package com.nortevo.arctrl.arglasslib3dof;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ConnectorCallback;
import unnamed.IRemoteTransport;

/**
 * One accepted X1 binder connection. The peer writes to localEndpoint() on the channel id it was
 * given; those calls reach the Receiver. send and close go to the peer's transport under the
 * peer's own id.
 */
public final class X1BinderConnection implements Closeable {
    /** What arrives from the peer, with the channel (connection id) it was sent on. */
    public interface Receiver {
        void onMessage(int connectionId, byte[] message);

        void onFd(int connectionId, int actionCode, byte[] extra);

        void onClose(int connectionId);
    }

    public final Receiver receiver;
    public final AtomicBoolean closed = new AtomicBoolean();
    public volatile IRemoteTransport remote;
    public volatile int remoteBinderId;

    private final ConnectorCallback endpoint = new ConnectorCallback() {
        @Override
        public void sendRecvClose(int channel) {
            if (closed.compareAndSet(false, true)) {
                receiver.onClose(channel);
            }
        }

        /** The descriptor's ownership passes to the receiver as a raw fd. */
        @Override
        public void sendRecvFd(int channel, ParcelFileDescriptor pfd, byte[] initialData) {
            if (!closed.get()) {
                receiver.onFd(channel, pfd != null ? pfd.detachFd() : -1, initialData);
            } else if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ignored) {
                    // Nothing can use the descriptor once the connection is closed.
                }
            }
        }

        @Override
        public void sendRecvMessage(int channel, byte[] data) {
            if (!closed.get()) {
                receiver.onMessage(channel, data);
            }
        }
    };

    public X1BinderConnection(Receiver receiver) {
        this.receiver = receiver;
    }

    public void attachRemote(int remoteBinderId, IRemoteTransport remote) {
        this.remoteBinderId = remoteBinderId;
        this.remote = remote;
    }

    public IRemoteTransport localEndpoint() {
        return endpoint;
    }

    public void send(byte[] message) throws RemoteException {
        if (closed.get()) {
            throw new IllegalStateException("X1 connection closed");
        }
        remote.sendRecvMessage(remoteBinderId, message);
    }

    /** Tells the peer the connection is over; a peer already gone is ignored. */
    @Override
    public void close() {
        if (closed.compareAndSet(false, true)) {
            try {
                remote.sendRecvClose(remoteBinderId);
            } catch (RemoteException ignored) {
                // The peer process died; nothing is left to tell.
            }
        }
    }
}
