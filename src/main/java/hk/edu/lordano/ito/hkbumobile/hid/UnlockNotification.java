package hk.edu.lordano.ito.hkbumobile.hid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The notification that background (foreground-service) reader scanning shows.
 */
public class UnlockNotification {
    private static final String CHANNEL_ID = "origo_unlock";

    public static Notification create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(context, CHANNEL_ID).setSmallIcon(android.R.drawable.ic_lock_lock).build();
        }
        return new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_lock_lock).build();
    }
}
