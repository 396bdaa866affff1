/*
 * Finds the package name of the app acting as server by exchanging a pair of broadcasts. A server
 * process calls StartReceiver, so its ServiceReceiver answers each request broadcast with its own
 * package name. A client calls GetServerName, which registers a ClientReceiver, broadcasts its
 * request and blocks for up to CLIENT_WAIT_SECONDS waiting for the reply. The reply comes back
 * through the static service_package_name field, and a semaphore wakes the waiting caller.
 */
package ai.nreal.sparrow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ServerNameHelper {
  private static final String TAG = "ServerHelper";
  /**
   * Shared thread on which ServiceReceiver callbacks run; it is created on the first StartReceiver
   * call and kept for later ones.
   */
  private static HandlerThread serverNameThread = null;

  public static final String SERVER_RECEIVER_ID = "ai.nreal.sparrow.util.action.ServiceReceiver";
  public static final String CLIENT_RECEIVER_ID = "ai.nreal.sparrow.util.action.ClientReceiver";

  public static final String SERVER_RECEIVER_MSGNAME = "serverName";
  public static final String CLIENT_RECEIVER_MSGNAME = "clientName";

  public static final int CLIENT_WAIT_SECONDS = 3;

  private static ServiceReceiver mServiceReceiver = null;
  private static String service_package_name = "";

  public static void StartReceiver(Context context) {
    Log.w(TAG, "StartReceiver created:" + (mServiceReceiver != null));
    if (serverNameThread == null) {
      serverNameThread = new HandlerThread("NRSvrName");
      serverNameThread.start();
    }
    Log.w(TAG, "run on thread:" + Long.toString(serverNameThread.getThreadId()));

    // The lock means registration happens at most once even if several threads call StartReceiver.
    // StopReceiver clears the field under the same lock, so a later start registers again.
    synchronized (ServerNameHelper.class){
      if (mServiceReceiver == null) {
        mServiceReceiver = new ServiceReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SERVER_RECEIVER_ID);

        final Handler handler = new Handler(serverNameThread.getLooper());
        context.registerReceiver(mServiceReceiver, filter, null, handler);
      }
    }
  }

  public static void StopReceiver(Context context) {
    Log.w(TAG, "StopReceiver created:" + (mServiceReceiver != null));
    synchronized (ServerNameHelper.class){
      if (mServiceReceiver != null) {
        context.unregisterReceiver(mServiceReceiver);
        mServiceReceiver = null;
      }
    }
  }

  public static String GetServerName(Context context) {
    // Reset first so that a timeout returns the reset value rather than a name left over from an
    // earlier call.
    service_package_name = "";
    final HandlerThread thread = new HandlerThread("getSvrName");
    thread.start();

    final Handler handler = new Handler(thread.getLooper());
    final Semaphore semaphore = new Semaphore(0);

    ClientReceiver receiver = new ClientReceiver(semaphore);

    // Registration and the request are both posted to the private thread. This puts the reply
    // receiver in place before the request goes out, and its callback runs there instead of on the
    // caller, which is about to block on the semaphore.
    handler.post(new Runnable() {
      @Override
      public void run() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CLIENT_RECEIVER_ID);
        context.registerReceiver(receiver, filter, null, handler);

        Intent intent = new Intent();
        intent.setAction(SERVER_RECEIVER_ID);
        intent.putExtra(CLIENT_RECEIVER_MSGNAME, context.getPackageName());
        context.sendBroadcast(intent);
      }
    });

    try {
      // Returns as soon as ClientReceiver releases a permit, otherwise after three seconds. Either
      // way, the receiver is unregistered and the thread stopped below.
      boolean bTimeout = !semaphore.tryAcquire(CLIENT_WAIT_SECONDS, TimeUnit.SECONDS);
      if (bTimeout)
        Log.w(TAG, "Timeout while get server name");
    }
    catch (Exception exception) {
      Log.w(TAG, "exception while get server name");
      exception.printStackTrace();
    }

    context.unregisterReceiver(receiver);
    thread.quitSafely();
    Log.w(TAG, "Get server is:" + service_package_name);
    return service_package_name;
  }

  public static class ServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String packageName = context.getPackageName();

      if (intent.getExtras() != null && intent.getExtras().get(CLIENT_RECEIVER_MSGNAME) != null) {
        Log.d(TAG, "Asked by:" + intent.getExtras().get(CLIENT_RECEIVER_MSGNAME).toString());
      }
      else {
        Log.d(TAG, "Asked by unknown");
      }

      Intent ansIntent = new Intent();
      ansIntent.setAction(CLIENT_RECEIVER_ID);

      ansIntent.putExtra(SERVER_RECEIVER_MSGNAME, packageName);
      context.sendBroadcast(ansIntent);
    }
  }

  public static class ClientReceiver extends BroadcastReceiver {
    private Semaphore mSemaphore = null;

    ClientReceiver(Semaphore semaphore) {
      mSemaphore = semaphore;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getExtras() != null && intent.getExtras().get(SERVER_RECEIVER_MSGNAME) != null) {
        service_package_name = intent.getExtras().get(SERVER_RECEIVER_MSGNAME).toString();
      }
      else {
        Log.w(TAG, "receive error msg");
      }
      // The permit is released even when the reply lacks the name, so the caller stops waiting and
      // gets the unchanged field.
      if (null != mSemaphore) {
        mSemaphore.release();
      }
      else {
        Log.w(TAG, "receive other server msg?");
      }
    }
  }
}
