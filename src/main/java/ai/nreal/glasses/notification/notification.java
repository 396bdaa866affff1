/*
 * Builds the notification that a foreground service of the plug-in runs with. On Android O and
 * later, it first registers a low-importance channel under the same id with the
 * NotificationManager.
 */
package ai.nreal.glasses.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification a foreground service of the plug-in runs with.
 */
public class notification {
    /**
     * The builder and the channel share this id, so the notification is posted in the channel
     * created below.
     */
    private static final String CHANNEL_ID = "ai.nreal.glasses.notification";
    private static final String CHANNEL_NAME = "glasses";
    private static final int NOTIFICATION_ID = 111;

    /**
     * ConnectorTest checks that the Acceptor goes to the foreground with this id.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public static Notification getNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext(), CHANNEL_ID);
        builder.setContentTitle("glasses")
            .setContentText("is running......")
            .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        return builder.build();
    }
}
