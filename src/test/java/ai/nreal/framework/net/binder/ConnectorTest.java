/*
 * Exercises the binder link between Connector and the Acceptor service under Robolectric, with
 * NativeRuntime's printed lines showing which native callbacks ran. The setup creates the Acceptor
 * and registers its binder, so a bindService to that component returns it. After startListen, a
 * connect reports the new connection to both sides' native code, and messages, descriptors and
 * close on the connector's Connection reach the peer. Without startListen the connect is reported
 * failed.
 */
package ai.nreal.framework.net.binder;

import ai.nreal.NativeRuntime;
import ai.nreal.glasses.notification.notification;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectorTest {
    private static final String ACCEPTOR = "ai.nreal.framework.net.binder.Acceptor";
    private Application app;
    private Acceptor acceptor;

    @Before
    public void bindAcceptor() {
        NativeRuntime.clear();
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app.getPackageName(), ACCEPTOR);
        acceptor = Robolectric.buildService(Acceptor.class, intent).create().get();
        // The binder is taken once from the created service, and Robolectric returns it for every
        // bind to this component.
        IBinder binder = acceptor.onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), ACCEPTOR), binder);
    }

    @Test
    public void bothSidesGetTheConnectionAndMessagesReachThePeer() throws Exception {
        Acceptor.startListen(app);
        assertEquals(ACCEPTOR, shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Listening starts the Acceptor as a foreground service with the plug-in notification's
        // id.
        assertEquals(notification.getNotificationId(), shadowOf(acceptor).getLastForegroundNotificationId());
        Connector connector = new Connector();
        // 9 is the handle the native calls for this connector carry; "server" is passed as bytes.
        connector.connect(app, app.getPackageName(), "server".getBytes(), 9);

        NativeRuntime.await("Connector.nativeNewConnection(9, ai.nreal.framework.net.binder.Connection)");
        assertTrue(NativeRuntime.lines().contains(
                "Acceptor.nativePreNewConnection(1, 1, ai.nreal.framework.net.binder.Connection)"));

        // The runtime holds the connector side's Connection; here the test plays it.
        Field conn = Connector.class.getDeclaredField("conn");
        conn.setAccessible(true);
        // conn is private, so the test reads the connector's Connection by reflection.
        Connection connection = (Connection) conn.get(connector);
        connection.sendMessage(new byte[]{1, 2, 3});
        NativeRuntime.await("Connection.nativeOnMessage(0, 1, [3] 010203)");
        // A descriptor of -1 goes with one data byte, and the peer's native side gets both.
        connection.sendFd(-1, new byte[]{4});
        NativeRuntime.await("Connection.nativeOnFd(0, 1, -1, [1] 04)");
        // Closing from this side removes the connection on the peer.
        connection.close();
        NativeRuntime.await("Connection.nativeRemoveConnection(0, 1)");

        Acceptor.stopListen(app);
        assertEquals(ACCEPTOR, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void connectingWithNobodyListeningFails() throws Exception {
        // The binder is registered by the setup, but startListen is never called, so the connect
        // is reported failed with its handle 9.
        new Connector().connect(app, app.getPackageName(), "server".getBytes(), 9);
        NativeRuntime.await("Connector.nativeConnectFailed(9)");
    }

    @Test
    public void postedWorkRunsOnTheEventLoopThread() throws Exception {
        BlockingQueue<String> ran = new ArrayBlockingQueue<>(1);
        // The handler's work runs on a thread named EventLoop, not on the test's thread.
        EventLoop.getInstance().getHandler().post(() -> ran.add(Thread.currentThread().getName()));
        assertEquals("EventLoop", ran.poll(5, TimeUnit.SECONDS));
    }
}
