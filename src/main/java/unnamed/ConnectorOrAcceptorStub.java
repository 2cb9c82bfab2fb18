/*
 * Acts as the server side of a Binder interface with one call, connectOrAccept, which subclasses
 * implement. The constructor registers this object under the interface descriptor. asInterface
 * turns an IBinder into either that local object or a proxy, and onTransact unpacks incoming calls
 * and writes the boolean reply.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ConnectorOrAcceptorStub extends Binder implements ConnectorOrAcceptor {
    static final int TRANSACTION_connectOrAccept = 1;

    public ConnectorOrAcceptorStub() {
        this.attachInterface(this, "ai.nreal.framework.net.binder.IConnectorOrAcceptor");
    }

    public static ConnectorOrAcceptor asInterface(IBinder obj) {
        // A null binder gives null; a same-process binder returns its local object directly, and a
        // remote one is wrapped in a new proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("ai.nreal.framework.net.binder.IConnectorOrAcceptor");
        if (iin != null && iin instanceof ConnectorOrAcceptor) {
            return (ConnectorOrAcceptor) iin;
        }
        ConnectorOrAcceptorProxy proxy = new ConnectorOrAcceptorProxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Only ordinary call codes check the descriptor token; the interface query is answered
        // without it.
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("ai.nreal.framework.net.binder.IConnectorOrAcceptor");
        }
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("ai.nreal.framework.net.binder.IConnectorOrAcceptor");
            return true;
        } else if (code == TRANSACTION_connectOrAccept) {
            // Arguments are read in the order the caller wrote them: payload bytes, an int, the
            // callback binder, then a binder turned back into this interface.
            byte[] payload = data.createByteArray();
            int value = data.readInt();
            IRemoteTransport callback = ConnectorCallback.asInterface(data.readStrongBinder());
            ConnectorOrAcceptor peer = ConnectorOrAcceptorStub.asInterface(data.readStrongBinder());
            boolean result = this.connectOrAccept(payload, value, callback, peer);
            reply.writeNoException();
            // The boolean goes out as 1 or 0 after the no-exception marker.
            reply.writeInt((int) (result ? 1 : 0));
            return true;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
    }
}
