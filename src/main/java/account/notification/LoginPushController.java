/*
 * Decides whether to remind a user with no signed-in account to log in, and if so posts a system
 * notification that opens the configured login action. pushIfEligible reloads setting 1 through
 * NotificationConfigHelper and runs the account, quiet-hours, enabled and frequency checks. If all
 * pass, it raises the settings red dot and builds the notification. The singleton keeps that
 * setting in a field that the private helpers read, and the constructor loads it once, so the
 * field is set before the first call.
 */
package account.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.config.notification.LoginPushNotificationDeleteReceiver;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.util.Calendar;
import java.util.Locale;

import account.cloud.NotificationChannelHelper;
import account.cloud.SettingsRedDotHelper;
import res.AuthMessages;
import res.Drawables;
import metrics.stats.StatTracker;
import common.Logger;

public class LoginPushController {
    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a partly constructed instance.
     */
    private static volatile LoginPushController instance;

    private Context context = XMPassportSettings.getApplicationContext();
    private NotificationSetting config;

    private LoginPushController() {
        this.config = NotificationConfigHelper.getNotificationConfig().getSetting(1);
    }

    private boolean showLoginPushNotification() {
        // The text maps are keyed by Locale.toString(), such as "zh_CN". A locale with no entry
        // gives null, and the steps below then fall back to the bundled string resources.
        String localeString = Locale.getDefault().toString();
        String pushTextOrDefault = this.config.pushTexts.get(localeString);
        String pushTitleOrDefault = this.config.pushTitles.get(localeString);
        String buttonTextOrDefault = this.config.buttonTexts.get(localeString);
        if (pushTextOrDefault == null) {
            pushTextOrDefault = this.context.getString(AuthMessages.loginPushText);
        }
        if (pushTitleOrDefault == null) {
            pushTitleOrDefault = this.context.getString(AuthMessages.loginPushTitle);
        }
        if (buttonTextOrDefault == null) {
            buttonTextOrDefault = this.context.getString(AuthMessages.loginPushButton);
        }

        // 点击内容/交互按钮 跳转
        Intent pushIntent = new Intent(this.config.pushAction);
        pushIntent.putExtra("activity_source", "login_push");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so the new
        // intent and its extras are the ones delivered. The same PendingIntent serves both the
        // content tap and the action button.
        PendingIntent pushPendingIntent =
            PendingIntent.getActivity(this.context, 0, pushIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 点击删除
        Intent deleteIntent = new Intent(this.context, LoginPushNotificationDeleteReceiver.class);
        // Fires when the user dismisses the notification, not when they tap it.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this.context,
            0, deleteIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = NotificationChannelHelper
            .createNotificationBuilder(this.context)
            .setSmallIcon(Drawables.notificationIcon)
            .setOngoing(true)
            .setContentIntent(pushPendingIntent)
            .setContentTitle(pushTitleOrDefault)
            .setContentText(pushTextOrDefault)
            .addAction(0, buttonTextOrDefault, pushPendingIntent)
            .setPriority(1)
            .setAutoCancel(true)
            .setDeleteIntent(deletePendingIntent);

        NotificationManager manager =
            (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a second push replaces the earlier notification instead of stacking
        // beside it.
        manager.notify(-255, builder.build());
        StatTracker.getInstance().trackEvent("click", "593.64.0.1.20292");
        // Always true once posting is reached; a false result comes only from the checks in
        // pushIfEligible.
        return true;
    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building one.
     */
    public static LoginPushController getInstance() {
        if (instance == null) {
            synchronized (LoginPushController.class) {
                if (instance == null) {
                    instance = new LoginPushController();
                }
            }
        }
        return instance;
    }

    private boolean hasAccount() {
        return AccountManagerHelper.getInstance(this.context).getXiaomiAccount() != null;
    }

    private boolean isSleepTime() {
        // Field 11 is Calendar.HOUR_OF_DAY (0-23), so nothing is pushed from 22:00 through 08:59.
        int hour = Calendar.getInstance().get(11);
        return hour > 21 || hour < 9;
    }

    private boolean isPushEnabled() {
        return this.config.pushEnabled;
    }

    public boolean pushIfEligible() {
        // Reloaded on every call so that a refreshed server config takes effect without recreating
        // the singleton.
        this.config = NotificationConfigHelper.getNotificationConfig().getSetting(1);
        // Order matters: shouldShowNotification comes last because it writes the show count and
        // time to preferences. The earlier checks short-circuit first, so a blocked attempt is
        // never counted as a showing.
        if (hasAccount() || isSleepTime() || !isPushEnabled() || !NotificationConfigHelper.shouldShowNotification()) {
            Logger.log("LoginPushController", "Tried to push for login, but didn't meet push conditions.");
            return false;
        }
        SettingsRedDotHelper.notifyRedDotAdded(this.context);
        return showLoginPushNotification();
    }
}
