package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The X1 binder handshake: a caller names a target and hands over its transport; the acceptor
 * answers through the peer with the connection id and its own transport.
 */
public interface ConnectorOrAcceptor extends IInterface {
    boolean connectOrAccept(byte[] targetName, int remoteBinderId, IRemoteTransport connector, ConnectorOrAcceptor acceptor)
            throws RemoteException;
}
