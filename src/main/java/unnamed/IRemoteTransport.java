/*
 * Binder interface for numbered channels: closing one, handing over a file descriptor with initial
 * bytes, and sending a byte message.
 */
package unnamed;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IRemoteTransport extends IInterface {
    void sendRecvClose(int channel) throws RemoteException;
    void sendRecvFd(int channel, ParcelFileDescriptor pfd, byte[] initialData) throws RemoteException;
    void sendRecvMessage(int channel, byte[] data) throws RemoteException;
}
