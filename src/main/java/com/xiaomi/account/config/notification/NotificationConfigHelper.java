/*
 * Reads the notification config from the shared config manager and enforces a per-locale rate
 * limit for the type 1 reminder, stored in a private SharedPreferences file.
 * judgeAndRefreshNotificationItemStatus compares the stored count and last push time with the
 * item's interval, reset duration and cap, and records a new push when it allows one.
 * getSettingsDesc chooses the logged-in or not-logged-in settings text for the current locale. The
 * other public methods read or write the two stored values.
 */
package com.xiaomi.account.config.notification;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.account.config.AccountConfigConstants;
import com.xiaomi.account.config.AccountConfigHelper;
import com.xiaomi.account.config.AccountConfigManager;
import com.xiaomi.account.config.FetchAccountConfigTask;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.utils.XMPassportUtil;

import java.util.Locale;

public class NotificationConfigHelper {

    public static NotificationConfigInfo getConfigInfo() {
        return AccountConfigManager.getInstance().getAccountConfigInfo().notificationConfigInfo;
    }

    /**
     * 异步检测并请求通知配置信息
     */
    public static FetchAccountConfigTask asyncCheckRequestConfigInfo(boolean needCheckRequestStatusFlag, FetchAccountConfigTask.AccountConfigTaskListener accountConfigTaskListener) {
        return AccountConfigHelper.asyncCheckRequestConfigInfo(needCheckRequestStatusFlag, accountConfigTaskListener, AccountConfigConstants.ConfigKey.ACCOUNT_NOTIFICATION);
    }

    /**
     * 根据本地存储的已推送次数和上次推送时间判断本次是否可以推送，可以推送时刷新次数和时间
     * @return 本次是否可以推送通知
     */
    public static boolean judgeAndRefreshNotificationItemStatus() {
        // With no type 1 item, for example when a parsed config lacked that id, no push is
        // allowed.
        NotificationStatusConfigInfoItem configItemInfo = getConfigInfo().getConfigItemInfoByType(1);
        if (configItemInfo == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        // A never-pushed device reads 0 here, so dutInterval equals the current epoch millis and
        // passes the interval check.
        long lastTime = getNotificationLastPushTime();
        int times = getNotificationPushTimes();
        long pushInterval = configItemInfo.showIntervalAfterClick;
        int maxTimes = configItemInfo.maxRemindTimes;
        long configInterval = configItemInfo.resetDuringLastShow;
        long dutInterval = currentTime - lastTime;

        // Example with defaults: interval 7 days, cap 3, reset 60 days. Last push 3 days ago
        // returns false here; 10 days ago with 3 pushes falls to the cap and returns false; 61
        // days ago resets the count and stores 1 with the current time.
        if (dutInterval < pushInterval) {
            return false;
        }
        if (times != 0) {
            if (dutInterval > configInterval) {
                // The time written here is replaced at the end when the push is allowed; it stays
                // only if maxTimes is 0 or less.
                initNotificationPushTimes();
                initNotificationLastPushTime();
                times = 0;
            }
        }
        // The cap is checked after the reset above, so a count older than configInterval no
        // longer blocks the push.
        if (times >= maxTimes) {
            return false;
        }
        setNotificationBoundConfigInfo(times + 1, currentTime);
        return true;
    }

    /**
     * 根据设备的登录状态以及设备使用的语言环境返回对应的配置文案
     * @param context 环境
     * @return 根据设备登录状态返回对应的配置文案
     */
    public static String getSettingsDesc(Context context) {
        NotificationStatusConfigInfoItem configItemInfo = getConfigInfo().getConfigItemInfoByType(1);
        String locale = Locale.getDefault().toString();
        if (configItemInfo != null) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
            // Returns null when the current locale has no entry in the chosen map, as with the
            // default item's empty maps.
            return accounts.length != 0 ? configItemInfo.localedSettingsLoginDesc.get(locale) : configItemInfo.localedSettingsNotLoginDesc.get(locale);
        }
        return null;
    }

    /**
     * 获取已经显示的通知次数，用来和本地参数比对是否继续显示
     * @return 已经显示过的次数
     */
    public static int getNotificationPushTimes() {
        SharedPreferences sharedPreferences = getSp();
        return sharedPreferences.getInt(createSpKeyName(SP_KEY_NOTIFICATION_TIMES), 0);
    }

    /**
     * 获取上次发通知的时间,本地若无参数，默认上次发通知的时间为0，即没有上次发通知的时间
     * @return 上次发通知时间
     */
    public static long getNotificationLastPushTime() {
        SharedPreferences sharedPreferences = getSp();
        return sharedPreferences.getLong(createSpKeyName(SP_KEY_NOTIFICATION_LAST_TIME), 0);
    }
    /**
     * 将已显示的通知次数重置为0
     */
    public static void initNotificationPushTimes() {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putInt(createSpKeyName(SP_KEY_NOTIFICATION_TIMES), 0);
        // apply writes to disk asynchronously, while the in-memory preferences show the change at
        // once for later reads.
        editor.apply();
    }
    /**
     * 将上次发通知的时间设为当前时间
     */
    public static void initNotificationLastPushTime() {
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = getSp().edit();
        editor.putLong(createSpKeyName(SP_KEY_NOTIFICATION_LAST_TIME), currentTime);
        editor.apply();
    }
    /**
     * 设置已显示的次数和显示次数的时间戳
     * @param times 当前显示的次数
     * @param time 当前这次显示的时间戳
     */
    public static void setNotificationBoundConfigInfo(int times,long time) {
        SharedPreferences.Editor editor = getSp().edit();
        editor.putLong(createSpKeyName(SP_KEY_NOTIFICATION_LAST_TIME), time);
        editor.putInt(createSpKeyName(SP_KEY_NOTIFICATION_TIMES), times);
        editor.apply();
    }

    private static SharedPreferences getSp() {
        return XMPassportSettings.getApplicationContext().getSharedPreferences(SP_NAME_NOTIFICATION, Context.MODE_PRIVATE);
    }
    /**
     * Appending the ISO locale string keeps separate counts and times per language, so switching
     * locale starts from a fresh count.
     */
    private static String createSpKeyName(String spKey){
        return spKey + "_" + XMPassportUtil.getISOLocaleString(Locale.getDefault());
    }

    private static final String SP_NAME_NOTIFICATION = "sp_name_notification_config_info";
    private static final String SP_KEY_NOTIFICATION_TIMES = "sp_key_notification_times";
    private static final String SP_KEY_NOTIFICATION_LAST_TIME = "sp_key_notification_last_time";

    public static void init() {
    }
}
