/*
 * Binder plumbing for IRemoteTransport in both directions. On the receiving side, onTransact
 * unpacks a parcel and calls the subclass's sendRecvClose, sendRecvFd or sendRecvMessage. On the
 * sending side, Proxy.call writes the same fields in the same order: the interface token, the
 * channel, then for code 2 a presence int and the descriptor, then the byte array for codes 2 and
 * 3. Both sides must keep that order, or each reads the other's fields out of place.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Binder side of IRemoteTransport: a local transport extends this, and asInterface turns a remote
 * binder into a proxy. Calls are one-way messages on a channel: close (1), fd (2), message (3).
 */
public abstract class ConnectorCallback extends Binder implements IRemoteTransport {
    /**
     * Written as the interface token by Proxy and checked by enforceInterface, so both ends must
     * use this exact string.
     */
    public static final String DESCRIPTOR = "ai.nreal.framework.net.binder.IRemoteTransport";
    static final int TRANSACTION_sendRecvClose = 1;
    static final int TRANSACTION_sendRecvFd = 2;
    static final int TRANSACTION_sendRecvMessage = 3;

    public ConnectorCallback() {
        // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object
        // within the same process.
        attachInterface(this, DESCRIPTOR);
    }

    /** Null gives null; a local transport is returned as is, any other binder is wrapped. */
    public static IRemoteTransport asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A binder from this process yields the transport itself, so its calls skip parceling
        // altogether.
        if (local instanceof IRemoteTransport) {
            return (IRemoteTransport) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // A query for the interface descriptor is answered before enforceInterface, since such a
        // parcel carries no token.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1..3 fall through to Binder's default handling.
        if (code < TRANSACTION_sendRecvClose || code > TRANSACTION_sendRecvMessage) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int channel = data.readInt();
        if (code == TRANSACTION_sendRecvClose) {
            sendRecvClose(channel);
        } else if (code == TRANSACTION_sendRecvFd) {
            // A leading 0 means no descriptor was sent; any other value means one follows, which
            // matches the 1/0 flag that Proxy writes.
            ParcelFileDescriptor pfd = data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
            sendRecvFd(channel, pfd, data.createByteArray());
        } else {
            sendRecvMessage(channel, data.createByteArray());
        }
        // reply is null for one-way calls; otherwise writeNoException lets the caller's
        // readException return normally.
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }

    /** A transport in another process. */
    public static final class Proxy implements IRemoteTransport {
        public final IBinder remote;

        public Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * withFd adds the descriptor slot only for code 2, and close writes no byte array, so its
         * parcel holds only the token and the channel.
         */
        private void call(int code, int channel, ParcelFileDescriptor pfd, byte[] bytes, boolean withFd) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(channel);
                if (withFd) {
                    if (pfd != null) {
                        data.writeInt(1);
                        pfd.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                }
                if (code != TRANSACTION_sendRecvClose) {
                    data.writeByteArray(bytes);
                }
                // Flags 0 make this a blocking call, and readException rethrows any exception that
                // the other side wrote into reply.
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public void sendRecvClose(int channel) throws RemoteException {
            call(TRANSACTION_sendRecvClose, channel, null, null, false);
        }

        @Override
        public void sendRecvFd(int channel, ParcelFileDescriptor pfd, byte[] initialData) throws RemoteException {
            call(TRANSACTION_sendRecvFd, channel, pfd, initialData, true);
        }

        @Override
        public void sendRecvMessage(int channel, byte[] data) throws RemoteException {
            call(TRANSACTION_sendRecvMessage, channel, null, data, false);
        }
    }
}
