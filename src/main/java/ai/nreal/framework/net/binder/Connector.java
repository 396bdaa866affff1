/*
 * Implements the client side of the handshake. connect binds to the Acceptor service in another
 * package. Once bound, it sends the server name, a fixed local id of 0, its own receive interface,
 * and a callback stub through which the acceptor returns its id and receive interface. The
 * callback completes the Connection and hands it to native code via nativeNewConnection. A refused
 * or failed accept, or a binding that dies, is reported through nativeConnectFailed. disconnect
 * unbinds and stops the callback executor.
 */
package ai.nreal.framework.net.binder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connector {
    private static final String TAG = "Connector";
    private Intent intent = null;
    private IConnector connector = null;
    private Connection conn = null;
    private ExecutorService executor;

    public void disconnect(Context context) {
        if (connector != null) {
            Log.d(TAG, "disconnect");
            // Only the executor is dropped; intent and connector are kept, so a later connect
            // reuses them.
            context.unbindService(connector);
            if (executor != null) {
                executor.shutdown();
                executor = null;
            }
        }
    }

    public boolean connect(Context context, String package_name, byte[] server_name, long connector_handle) {
        Log.d(TAG, "connect");
        // These are built on the first call only, so later calls keep the first package name,
        // server name and handle even when different ones are passed.
        if (intent == null) {
            intent = new Intent();
            intent.setClassName(package_name, "ai.nreal.framework.net.binder.Acceptor");
        }
        if (connector == null) {
            connector = new IConnector(server_name, connector_handle) {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "onServiceConnected");
                    IConnectorOrAcceptor connectorOrAcceptor = IConnectorOrAcceptor.Stub.asInterface(service);
                    boolean success = false;
                    conn = new Connection();
                    conn.setConnId(0);//fix connection id is 0 for client
                    conn.setConnOnRecv(new IConnOnRecv(conn));
                    conn.setConnOnDeath(new IConnDeathRecipient(conn));
                    try {
                        // This call is synchronous, and on success the acceptor invokes the stub
                        // below before returning, so conn is complete by the time success is read.
                        success = connectorOrAcceptor.connectOrAccept(serverName, conn.getConnId(), conn.getConnOnRecv(), new IConnectorOrAcceptor.Stub() {
                            @Override
                            public boolean connectOrAccept(byte[] server_name, int remote_conn_id, IConnection peer_conn, IConnectorOrAcceptor peer_connector_acceptor) throws RemoteException {
                                conn.setRemoteConnId(remote_conn_id);
                                conn.setConnForSend(peer_conn);
                                conn.linkToDeath();
                                nativeNewConnection(connectorHandle, conn);
                                return true;
                            }
                        });
                    } catch (RemoteException ex) {
                    }

                    // A refusal or a swallowed RemoteException both leave success false here.
                    if (!success)
                        nativeConnectFailed(connectorHandle);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "onServiceDisconnected");
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    Log.d(TAG, "onBindingDied");
                    nativeConnectFailed(connectorHandle);
                }

                @Override
                public void onNullBinding(ComponentName name) {
                    Log.d(TAG, "onNullBinding");
                }
            };
        }
        // From Android Q, binding with an executor delivers these callbacks on one background
        // thread instead of the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
            Log.d(TAG, "Executor Connect");
            // The return value only says whether binding started; the handshake outcome arrives
            // later through the native callbacks.
            return context.bindService(intent, Context.BIND_AUTO_CREATE, executor, connector);
        } else {
            return context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
        }
    }

    public native static void nativeNewConnection(long connector_handle, Object connection);

    public native static void nativeConnectFailed(long connector_handle);
}
