/*
 * Defines a binder interface with three one-way calls for an established connection: a byte
 * message, a byte payload with an optional file descriptor, and a close notice, each tagged with
 * the receiver's connection id. Stub is the receiving side: it unpacks parcels in onTransact and
 * calls the abstract methods. Proxy is the sending side: it packs the same fields in the same
 * order and transacts without waiting for a reply. asInterface chooses between them, and a
 * process-wide default implementation takes over when a transaction returns false.
 */
package ai.nreal.framework.net.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IConnection extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IConnection {
        private static final String DESCRIPTOR = "ai.nreal.framework.net.binder.IConnection";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ai.nreal.framework.net.binder.IConnection interface,
         * generating a proxy if needed.
         */
        public static IConnection asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // An in-process binder is returned as the object itself, so calls skip parceling; a
            // remote binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConnection))) {
                return ((IConnection) iin);
            }
            return new IConnection.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the interface query with the descriptor string.
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_sendRecvMessage:
                    // enforceInterface rejects parcels whose leading token is not DESCRIPTOR; the
                    // fields are then read in exactly the order Proxy wrote them.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    this.sendRecvMessage(_arg0, _arg1);
                    return true;
                case TRANSACTION_sendRecvFd:
                    data.enforceInterface(descriptor);
                    int _arg0_fd = data.readInt();
                    android.os.ParcelFileDescriptor _arg1_fd;
                    // The int ahead of the descriptor is a presence flag: 1 means a
                    // ParcelFileDescriptor follows, and 0 means null.
                    if ((0 != data.readInt())) {
                        _arg1_fd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    } else {
                        _arg1_fd = null;
                    }
                    byte[] _arg2 = data.createByteArray();
                    this.sendRecvFd(_arg0_fd, _arg1_fd, _arg2);
                    // No reply is written because the calls are one-way.
                    return true;
                case TRANSACTION_sendRecvClose:
                    data.enforceInterface(descriptor);
                    int _arg0_close = data.readInt();
                    this.sendRecvClose(_arg0_close);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IConnection {
            /**
             * Shared by every Proxy in the process and set at most once, through setDefaultImpl.
             */
            public static IConnection sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendRecvMessage(int conn_id, byte[] message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(conn_id);
                    _data.writeByteArray(message);
                    // FLAG_ONEWAY returns as soon as the call is queued, with no reply parcel. A
                    // false status passes the call to the default implementation if one is set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRecvMessage, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendRecvMessage(conn_id, message);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendRecvFd(int conn_id, ParcelFileDescriptor fd, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(conn_id);
                    if ((fd != null)) {
                        _data.writeInt(1);
                        // Flags 0 writes the descriptor without closing the sender's copy.
                        fd.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(data);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRecvFd, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendRecvFd(conn_id, fd, data);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendRecvClose(int conn_id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(conn_id);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRecvClose, _data, null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendRecvClose(conn_id);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; Proxy and Stub must agree on them for a call
         * to reach the right method.
         */
        static final int TRANSACTION_sendRecvMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendRecvFd = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendRecvClose = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public static boolean setDefaultImpl(IConnection impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl has succeeded.
         */
        public static IConnection getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation with no binder, which silently drops every call.
     */
    class Default implements IConnection {
        @Override
        public void sendRecvMessage(int conn_id, byte[] message) throws RemoteException {
        }

        @Override
        public void sendRecvFd(int conn_id, ParcelFileDescriptor fd, byte[] buf) throws RemoteException {
        }

        @Override
        public void sendRecvClose(int conn_id) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public void sendRecvMessage(int conn_id, byte[] message) throws RemoteException;

    public void sendRecvFd(int conn_id, ParcelFileDescriptor fd, byte[] data) throws RemoteException;

    public void sendRecvClose(int conn_id) throws RemoteException;
}
