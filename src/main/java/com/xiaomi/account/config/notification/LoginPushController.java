/*
 * Decides whether to post a login reminder notification and, if so, shows it together with a
 * settings red dot. pushAndShowRedDot re-reads the type 1 notification config item, then requires
 * no account of the queried type, daytime, the item's push switch and a passing rate-limit check
 * before calling doRealPush. doRealPush picks locale texts from the item, falling back to app
 * string resources, and posts a custom-layout notification that opens the item's configured
 * action. A single lazily created instance holds the application context and the last read config
 * item.
 */
package com.xiaomi.account.config.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.xiaomi.account.R;
import com.xiaomi.account.utils.NotificationCompat;
import account.cloud.SettingsRedDotHelper;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.Calendar;
import java.util.Locale;

/**
 * 登录push控制类
 */
public class LoginPushController {
    private static final String TAG = "LoginPushController";
    private static final int LOGIN_PUSH_NOTIFY_ID = -255;
    private static final int DAY_START_HOUR = 9;
    private static final int DAY_END_HOUR = 21;

    public static final String PUSH_ACCOUNT_STAT_TAG = "login_push";
    public static final String ACTIVITY_SOURCE_TAG = "activity_source";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LoginPushController sInstance = null;
    private Context mContext;
    /**
     * Captured in the constructor and replaced on every pushAndShowRedDot call, so a reparsed
     * config is used.
     */
    private NotificationStatusConfigInfoItem mNotificationConfigItem;

    private LoginPushController() {
        mContext = XMPassportSettings.getApplicationContext();
        mNotificationConfigItem = NotificationConfigHelper.getConfigInfo().getConfigItemInfoByType(1);
    }

    public static LoginPushController getInstance() {
        if (sInstance == null) {
            synchronized (LoginPushController.class) {
                if (sInstance == null) {
                    sInstance = new LoginPushController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Any one account of this type counts as logged in.
     */
    private boolean isAccountLogin() {
        AccountManager accountManager = AccountManager.get(mContext);
        Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
        return accounts.length != 0;
    }

    private boolean doRealPush() {
        String locale = Locale.getDefault().toString();

        // Lookup keys are the default locale's toString form, such as "zh_CN"; a locale missing
        // from a map yields null and the resource text below.
        String desc = mNotificationConfigItem.localedPushText.get(locale);
        String title = mNotificationConfigItem.localedPushTitle.get(locale);
        String button = mNotificationConfigItem.localedPushBtnDesc.get(locale);

        if (desc == null) {
            desc = mContext.getString(R.string.login_notification_desc);
        }
        if (title == null) {
            title = mContext.getString(R.string.login_notification_title);
        }
        if (button == null) {
            button = mContext.getString(R.string.login_notification_button_text);
        }


        Intent intent = new Intent(mNotificationConfigItem.actionPush);
        intent.putExtra(ACTIVITY_SOURCE_TAG, PUSH_ACCOUNT_STAT_TAG);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated pushes reuse one pending intent
        // and refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.login_push_layout);
        remoteViews.setTextViewText(R.id.push_title, title);
        remoteViews.setTextViewText(R.id.push_description, desc);
        remoteViews.setTextViewText(R.id.notification_button, button);

        Notification.Builder builder = NotificationCompat.newBuilder(mContext)
                .setSmallIcon(R.drawable.icon_settings)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setCustomContentView(remoteViews)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();

        // The fixed id makes a new push replace any earlier login notification instead of
        // stacking.
        notificationManager.notify(LOGIN_PUSH_NOTIFY_ID, notification);
        AccountStatInterface.getInstance().statEventWithTip("click", "593.64.0.1.20292");
        return true;
    }

    private boolean isInNight() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // Night is hours 22–23 and 0–8. At 8:59 the hour is 8 and counts as night; at 21:59 the
        // hour is 21 and does not.
        return currentHour > DAY_END_HOUR || currentHour < DAY_START_HOUR;
    }

    private boolean isPushEnable() {
        return mNotificationConfigItem.isPushEnable;
    }

    public boolean pushAndShowRedDot() {
        mNotificationConfigItem = NotificationConfigHelper.getConfigInfo().getConfigItemInfoByType(1);
        // Short-circuit order matters: the rate-limit check runs last because it writes the push
        // count and time, so a push blocked by login state, hour or the switch does not use up a
        // remind slot.
        if (!isAccountLogin() && !isInNight() && isPushEnable() && NotificationConfigHelper.judgeAndRefreshNotificationItemStatus()) {

            SettingsRedDotHelper.notifyRedDotAdded(mContext);
            // The result is always true once the conditions pass, since doRealPush has no false
            // path.
            return doRealPush();
        }
        AccountLog.i(TAG, "Tried to push for login, but didn't meet push conditions.");
        return false;
    }
}
