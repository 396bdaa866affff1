/*
 * Defines a binder interface for the single handshake call. A connecting side passes a server
 * name, its connection id, its receive interface and a callback, and the callee returns whether it
 * accepted. Unlike IConnection, the call is synchronous, so the reply carries an exception header
 * and the boolean result. The same interface serves both directions, which is why arguments may be
 * null: the acceptor calls back with no server name and no further callback.
 */
package ai.nreal.framework.net.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConnectorOrAcceptor extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IConnectorOrAcceptor {
        private static final String DESCRIPTOR = "ai.nreal.framework.net.binder.IConnectorOrAcceptor";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ai.nreal.framework.net.binder.IConnectorOrAcceptor interface,
         * generating a proxy if needed.
         */
        public static IConnectorOrAcceptor asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Same-process callers get the stub itself; others get a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IConnectorOrAcceptor))) {
                return ((IConnectorOrAcceptor) iin);
            }
            return new IConnectorOrAcceptor.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_connectOrAccept: {
                    data.enforceInterface(descriptor);
                    // Fields are read in the order Proxy writes them; a null byte array comes back
                    // as null.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    // asInterface returns null for a null binder, so absent interfaces stay null
                    // for the implementation.
                    IConnection _arg2 = IConnection.Stub.asInterface(data.readStrongBinder());
                    IConnectorOrAcceptor _arg3 = IConnectorOrAcceptor.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.connectOrAccept(_arg0, _arg1, _arg2, _arg3);
                    // Writes the no-exception header that readException in Proxy expects before
                    // the result int.
                    reply.writeNoException();
                    // The boolean travels as an int: 1 for true and 0 for false.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IConnectorOrAcceptor {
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
            public boolean connectOrAccept(byte[] server_name, int remote_conn_id, IConnection peer_conn, IConnectorOrAcceptor peer_connector_acceptor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(server_name);
                    _data.writeInt(remote_conn_id);
                    // An absent interface is written as a null binder.
                    _data.writeStrongBinder((((peer_conn != null)) ? (peer_conn.asBinder()) : (null)));
                    _data.writeStrongBinder((((peer_connector_acceptor != null)) ? (peer_connector_acceptor.asBinder()) : (null)));
                    // Flags 0 blocks until the other side has run connectOrAccept and replied.
                    // When transact returns false, the default implementation is used if one is
                    // set.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_connectOrAccept, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().connectOrAccept(server_name, remote_conn_id, peer_conn, peer_connector_acceptor);
                    }
                    // Rethrows any exception the remote side reported, before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * A process-wide fallback shared by every Proxy.
             */
            public static IConnectorOrAcceptor sDefaultImpl;
        }

        /**
         * The only call code for this interface; both sides must agree on it.
         */
        static final int TRANSACTION_connectOrAccept = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Returns false, keeping the first one, when a default is already set or impl is null.
         */
        public static boolean setDefaultImpl(IConnectorOrAcceptor impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IConnectorOrAcceptor getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public boolean connectOrAccept(byte[] server_name, int remote_conn_id, IConnection peer_conn, IConnectorOrAcceptor peer_connector_acceptor) throws RemoteException;

    /**
     * Refuses every handshake and has no binder.
     */
    class Default implements IConnectorOrAcceptor {
        @Override
        public boolean connectOrAccept(byte[] server_name, int remote_conn_id, IConnection peer_conn, IConnectorOrAcceptor peer_connector_acceptor) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
