/*
 * Accepts incoming binder connections on the service side of a handshake. startListen and
 * stopListen keep a process-wide listener count: the first listener starts the foreground service
 * and the last one to leave stops it. A peer binds to the service and calls connectOrAccept on the
 * returned stub. That call builds a Connection wired to the peer's receive interface, tells the
 * native layer about it, and calls the peer back with the local id and receive interface.
 */
package ai.nreal.framework.net.binder;

import ai.nreal.glasses.notification.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class Acceptor extends Service {
    private static final String TAG = "Acceptor";
    private static final String ANDROID_CHANNEL_ID = "ai.nreal.framework.net.binder.Acceptor";
    /**
     * Counts active startListen calls; connectOrAccept refuses every peer while the count is zero
     * or below.
     */
    private static AtomicInteger counter = new AtomicInteger(0);
    private Binder mBinder = null;
    public Acceptor() {
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // The stub is built on the first bind, and the same instance is returned to every later
        // bind.
        if(null == mBinder) {
            mBinder = new IConnectorOrAcceptor.Stub() {
                @Override
                public boolean connectOrAccept(byte[] server_name, int remote_conn_id, IConnection conn, IConnectorOrAcceptor peer_connector_acceptor) throws RemoteException {
                    Log.d(TAG, "accept");
                    if (counter.get() <= 0) {
                        Log.i(TAG, "Can not find listening server ");
                        return false;
                    }
                    // A zero handle means no native acceptor answers to this server name, so the
                    // peer gets false.
                    long acceptor = nativeGetAcceptorHandle(server_name);
                    if (0 == acceptor) {
                        return false;
                    }
                    Connection connection = new Connection();
                    connection.setConnId(nativeGetNewConnId(acceptor));
                    connection.setRemoteConnId(remote_conn_id);
                    connection.setConnForSend(conn);
                    connection.setConnOnRecv(new IConnOnRecv(connection));
                    connection.setConnOnDeath(new IConnDeathRecipient(connection));
                    // linkToDeath throws RemoteException if the peer is already dead, which leaves
                    // before any native call.
                    connection.linkToDeath();
                    // The native layer learns of the connection before the peer is told the local
                    // id. nativePostNewConnection runs only after the peer's callback returns, and
                    // a RemoteException from that callback skips it.
                    nativePreNewConnection(acceptor, connection.getConnId(), connection);
                    peer_connector_acceptor.connectOrAccept(null, connection.getConnId(), connection.getConnOnRecv(), null);
                    nativePostNewConnection(acceptor, connection.getConnId());
                    return true;
                }
            };
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Promotes the service to the foreground, which startForegroundService in startListen
        // requires.
        startForeground(notification.getNotificationId(), notification.getNotification(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    public static void startListen(Context context) {
        Log.d(TAG, "start listen....");
        // Example: a count going from 0 to 1 starts the service, while a second call taking it
        // from 1 to 2 does nothing.
        if (counter.getAndIncrement() == 0) {
            Intent acceptorIntent = new Intent(context, Acceptor.class);
            context.startForegroundService(acceptorIntent);
        }
    }

    public static void stopListen(Context context) {
        Log.d(TAG, "stop listen....");
        // Only the call that takes the count from 1 to 0 stops the service.
        if (counter.decrementAndGet() == 0) {
            Intent acceptorIntent = new Intent(context, Acceptor.class);
            context.stopService(acceptorIntent);
        }
    }

    public native static long nativeGetAcceptorHandle(byte[] server_name);

    public native static int nativeGetNewConnId(long acceptor_handle);

    //connection is  Connection type
    public native static void nativePreNewConnection(long acceptor_handle, int conn_id, Object connection);

    public native static void nativePostNewConnection(long acceptor_handle, int conn_id);
}
