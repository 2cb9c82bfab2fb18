/*
 * Client-side Binder proxy for connectOrAccept. It writes the interface token, the info bytes, the
 * method and the two interface binders in that order, and sends them as transaction 1. It then
 * reads a nonzero int reply as true.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ConnectorOrAcceptorProxy implements ConnectorOrAcceptor {
    public IBinder remote;

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override // unnamed.ConnectorOrAcceptor
    public final boolean connectOrAccept(byte[] info, int method, IRemoteTransport rx, ConnectorOrAcceptor tx) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("ai.nreal.framework.net.binder.IConnectorOrAcceptor");
            data.writeByteArray(info);
            data.writeInt(method);
            data.writeStrongInterface(rx);
            data.writeStrongInterface(tx);
            this.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side reported before the result int is read.
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            // Both parcels are recycled in finally, so a failing transact does not leak them.
            reply.recycle();
            data.recycle();
        }
    }
}
