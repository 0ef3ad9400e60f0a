/*
 * Builds notifications on one fixed channel id and creates that channel with high importance
 * before returning the builder. NotificationChannel is used without a version check, so callers
 * must run on Android O or later. Repeated calls register the same channel id again instead of
 * adding another.
 */
package account.cloud;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import g6.AuthMessages;

public abstract class NotificationChannelHelper {
    public static Notification.Builder createNotificationBuilder(Context context) {
      NotificationChannel notificationChannel = createNotificationChannel(context);
      ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
      return new Notification.Builder(context, "com.xiaomi.account");
   }

   private static NotificationChannel createNotificationChannel(Context context) {
      return new NotificationChannel("com.xiaomi.account", context.getString(AuthMessages.CHANNEL_NAME), NotificationManager.IMPORTANCE_HIGH);
   }

}
