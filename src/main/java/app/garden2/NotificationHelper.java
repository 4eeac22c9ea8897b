/*
 * Posts and cancels a single low-importance notification on one fixed channel. createChannel must
 * run before showNotification on Android 8 and later, because posting to a channel that does not
 * exist there shows nothing. showNotification and cancelNotification share the same static id, so
 * each new post replaces the previous one and cancel removes it.
 */
package app.garden2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welnonex.gardenatefree.R;

public class NotificationHelper {

    private static String _channel_id = "GardenateSync";
    /**
     * Nothing here assigns this, so it keeps Java's default of zero for both posting and
     * cancelling.
     */
    private static int _notification_id;

    public static void createChannel(Context context) {
        // Channels only exist from API 26, so older devices skip this and post without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        String name = context.getString(R.string.channel_name);
        String description = context.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(_channel_id, name, importance);
        channel.setDescription(description);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);
    }

    public static void showNotification(Context context, String title, String text) {
        // With the indeterminate flag set to true, the 100 and 10 values are ignored and an
        // animated bar is shown instead. Auto-cancel removes the notification when the user taps
        // it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, _channel_id)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setProgress(100, 10, true)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(_notification_id, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(_notification_id);
    }
}
