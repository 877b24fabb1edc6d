package welberia.joshhighsir.firebase_classes;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Helpers for the app's status-bar notifications.
 */
public class NotificationUtils {

    /**
     * Removes every notification of the app from the status bar (called when a home screen opens).
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
