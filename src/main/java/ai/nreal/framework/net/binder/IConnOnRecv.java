/*
 * Receive-side stub for one Connection, forwarding each incoming one-way call from the peer to
 * that Connection's native callbacks.
 */
package ai.nreal.framework.net.binder;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class IConnOnRecv extends IConnection.Stub {
    protected Connection callback = null;

    public IConnOnRecv(Connection callback) {
        this.callback = callback;
    }

    @Override
    public void sendRecvMessage(int conn_id, byte[] data) throws RemoteException {
        callback.onMessage(conn_id, data);
    }

    @Override
    public void sendRecvFd(int conn_id, ParcelFileDescriptor fd, byte[] data) throws RemoteException {
        if (fd != null) {
            // detachFd hands the raw descriptor to native code, which then owns closing it; a
            // missing descriptor arrives as -1.
            callback.onFd(conn_id, fd.detachFd(), data);
        } else {
            callback.onFd(conn_id, -1, data);
        }
    }

    @Override
    public void sendRecvClose(int conn_id) throws RemoteException {
        callback.removeConnection(conn_id);
    }
}
