/*
 * Bound service that puts itself in the foreground when a client binds, showing a low-importance
 * notification. Binding calls onBind, which builds the notification, creates its channel on
 * Android O and later, and calls startForeground. The returned binder carries no methods. On
 * destroy the foreground state is dropped and the notification removed.
 */
package ai.nreal.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class MediaProjectionService extends Service {
    static final String TAG = "MediaProjectionService";
    public class LocalBinder extends Binder {}

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Foreground promotion happens on bind rather than on start, so a client that only binds
        // still gets the notification.
        createNotificationChannel();
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        Log.i(TAG, "onStartCommand");
        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // Passing true removes the notification along with the foreground state.
        stopForeground(true);
    }

    public native void HWEncoderSetMediaProjection(long nativeHandle, MediaProjection mediaProjection);

    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext(), TAG);
        Intent nfIntent = new Intent();

        builder.setContentTitle("title")
            .setContentText("contenttext")
            .setContentText("is running......")
            .setWhen(System.currentTimeMillis());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "notification_id";
            String CHANNEL_ONE_NAME = "notification_name";
            NotificationChannel notifi = new NotificationChannel(CHANNEL_ONE_ID, 
            CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);

            // Links the notification to the channel that is registered just below.
            builder.setChannelId(CHANNEL_ONE_ID);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notifi);
        }

        startForeground(110, builder.build());
    }
}
