/*
 * Posts and cancels a single authentication-failure notification, always under id 1006, so each
 * new post replaces the last one and cancelNotification removes it. showAuthFailedNotification
 * builds the notification from the result bundle, then writes true under a key read by reflection
 * from AccountManager. The first successful post also registers a listener for account changes
 * whose callback calls cancelNotification. That listener is kept in a static field, and
 * registering it is guarded by a null check repeated under the class lock.
 */
package app.notify;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.receiver.AccountChangedReceiver;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import account.cloud.NotificationChannelHelper;
import app.log.AppLog;
import reflection.ReflectionUtils;
import app.resource.AuthMessages;
import app.resource.Drawables;

/**
 * 通知管理类
 */
public abstract class AuthNotifier {

    /**
     * Removes whatever notification was posted under id 1006; if none is showing, the call changes
     * nothing.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppLog.log("SystemAccountAuthenticatorNotifier", "cancel");
        notificationManager.cancel(1006);
    }

    /**
     * Set only after the first successful post and never reset or unregistered here, so later
     * posts skip registration.
     */
    private static BroadcastReceiver accountChangedReceiver;

    /**
     * Posts only if options sets notifyOnAuthFailure, result is present with an intent and a
     * non-empty message, and an account exists. Otherwise it does nothing.
     */
    public static void showAuthFailedNotification(Context context, Bundle options, Bundle result) {
        if (options == null) {
            return;
        }
        if (options.getBoolean("notifyOnAuthFailure", false)) {
            if (result != null) {
                if (AccountManagerHelper.getInstance(context).getAccount() != null) {
                    // The key name comes from a static AccountManager field read by reflection; if
                    // that value is missing or is not a String, nothing is posted or recorded.
                    Object notifiedKey = ReflectionUtils.getStaticFieldValue(AccountManager.class, "KEY_AUTH_FAILED_NOTIFIED");
                    if (!(notifiedKey instanceof String)) {
                        return;
                    }
                    // Both the tap target and the text come from the result bundle itself; a null
                    // intent or an empty message ends the call without posting.
                    Intent authIntent = (Intent) result.getParcelable("intent");
                    String message = result.getString("authFailedMessage");
                    if (authIntent != null && !TextUtils.isEmpty(message)) {
                        // Request code 0 makes repeated posts reuse one PendingIntent.
                        Notification notification = NotificationChannelHelper.createNotificationBuilder(context).setContentTitle(context.getString(AuthMessages.notificationTitle)).setContentText(message).setContentIntent(PendingIntent.getActivity(context, 0, authIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).setSmallIcon(Drawables.notificationSmallIcon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Drawables.notificationLargeIcon)).setPriority(1).setAutoCancel(true).build();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        AppLog.log("SystemAccountAuthenticatorNotifier", "notify");
                        // Uses the same id as cancelNotification, so this post replaces any
                        // earlier one still showing.
                        notificationManager.notify(1006, notification);
                        // Records in result that the notification was posted.
                        result.putBoolean((String) notifiedKey, true);
                        // The outer check skips locking once a receiver exists; the inner check
                        // under the class lock keeps two racing callers from both registering.
                        if (accountChangedReceiver == null) {
                            synchronized (AuthNotifier.class) {
                                if (accountChangedReceiver == null) {
                                    // Registered with the application context; the callback still
                                    // cancels through the context passed to this call.
                                    accountChangedReceiver = AccountChangedReceiver.register(context.getApplicationContext(), new AccountChangedReceiver.Callback() {
                                        @Override
                                        public void onAccountChanged(Account account, Intent intent) {
                                            cancelNotification(context);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
