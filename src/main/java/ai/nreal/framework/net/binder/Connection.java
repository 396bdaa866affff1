/*
 * Holds one end of a binder connection. connForSend is the peer's receive interface, used to send
 * messages, descriptors and close notices addressed by the peer's connection id. connOnRecv and
 * connOnDeath feed incoming calls and peer death into the native layer along with connHandle.
 * connForSend and connOnDeath must be set before linkToDeath, which dereferences both.
 */
package ai.nreal.framework.net.binder;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class Connection {
    static private final String TAG = "Connection";
    private IConnection connForSend;
    private IConnection connOnRecv;
    private IConnDeathRecipient connOnDeath;
    private int connId;
    private int remoteConnId;
    private long connHandle;

    /**
     * Returns false when no peer interface is set or the call fails; true only means the one-way
     * call was handed to binder.
     */
    public boolean sendMessage(byte[] data) {
        if (getConnForSend() == null) {
            return false;
        }

        try {
            getConnForSend().sendRecvMessage(getRemoteConnId(), data);
        } catch (RemoteException e) {
            return false;
        }

        return true;
    }

    public boolean sendFd(int fd, byte[] data) {
        if (getConnForSend() == null) {
            return false;
        }
        try {
            if (fd >= 0) {
                // adoptFd wraps fd without duplicating it. detachFd in the finally block gives it
                // back unclosed, so the caller keeps ownership of fd even if the send throws.
                ParcelFileDescriptor desc = ParcelFileDescriptor.adoptFd(fd);
                try {
                    getConnForSend().sendRecvFd(getRemoteConnId(), desc, data);
                } finally {
                    desc.detachFd();
                }
            } else {
                // A negative fd is sent as a null descriptor, which the receiving IConnOnRecv
                // turns back into -1.
                getConnForSend().sendRecvFd(getRemoteConnId(), null, data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void close() {
        if (getConnForSend() != null) {
            try {
                // A failure to notify the peer is ignored, and no local teardown happens here.
                getConnForSend().sendRecvClose(getRemoteConnId());
            } catch (RemoteException e) {
            }
        }
    }

    public void linkToDeath() throws RemoteException {
        getConnForSend().asBinder().linkToDeath(getConnOnDeath(), 0);
    }

    /**
     * These are called by IConnOnRecv and IConnDeathRecipient; each forwards the stored connHandle
     * to native code together with the id it was given.
     */
    public void onMessage(int conn_id, byte[] data) {
        nativeOnMessage(getConnHandle(), conn_id, data);
    }

    public void onFd(int conn_id, int fd, byte[] data) {
        nativeOnFd(getConnHandle(), conn_id, fd, data);
    }

    public void removeConnection(int conn_id) {
        nativeRemoveConnection(getConnHandle(), conn_id);
    }

    public IConnection getConnForSend() {
        return connForSend;
    }

    public void setConnForSend(IConnection conn_for_send) {
        this.connForSend = conn_for_send;
    }

    public IConnection getConnOnRecv() {
        return connOnRecv;
    }

    public void setConnOnRecv(IConnection conn_on_recv) {
        this.connOnRecv = conn_on_recv;
    }

    public IConnDeathRecipient getConnOnDeath() {
        return connOnDeath;
    }

    public void setConnOnDeath(IConnDeathRecipient conn_on_death) {
        this.connOnDeath = conn_on_death;
    }

    public int getConnId() {
        return connId;
    }

    public void setConnId(int conn_id) {
        this.connId = conn_id;
    }

    public int getRemoteConnId() {
        return remoteConnId;
    }

    public void setRemoteConnId(int remote_conn_id) {
        this.remoteConnId = remote_conn_id;
    }

    public long getConnHandle() {
        return connHandle;
    }

    public void setConnHandle(long conn_handle) {
        this.connHandle = conn_handle;
    }

    public native static void nativeRemoveConnection(long conn_handle, int conn_id);

    public native static void nativeOnMessage(long conn_handle, int conn_id, byte[] data);

    public native static void nativeOnFd(long conn_handle, int conn_id, int fd, byte[] data);
}
