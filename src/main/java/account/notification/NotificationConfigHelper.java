/*
 * Static helpers built around setting 1: reading the config from the registry, choosing the
 * settings description text, and throttling how often a notification may show. The throttle keeps
 * a last-shown time and a show count in private SharedPreferences. shouldShowNotification both
 * reads and updates that state.
 */
package account.notification;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import java.util.Locale;

import accountconfig.AccountConfigHelper;
import accountconfig.AccountConfigManager;
import accountconfig.ConfigKey;
import accountconfig.FetchAccountConfigTask;
import app.util.LocaleUtils;

public abstract class NotificationConfigHelper {
    public static FetchAccountConfigTask getNotificationExperiment(boolean refresh,
                                                                   FetchAccountConfigTask.Callback callback) {
        return AccountConfigHelper.requestConfigsFor(refresh, callback, ConfigKey.ACCOUNT_NOTIFICATION);
    }

    private static String buildLocalizedKey(String key) {
        // For example "sp_key_notification_times" becomes that key plus "_" and the locale string.
        // Each locale therefore has its own counter and timer, and switching locale starts from
        // the 0 defaults.
        return key + "_" + LocaleUtils.getLocaleString(Locale.getDefault());
    }

    public static NotificationConfig getNotificationConfig() {
        return AccountConfigManager.getInstance().getRegistry().notificationConfig;
    }

    public static long getLastShowTime() {
        // A default of 0 makes the first delta the whole epoch time, so the interval check passes
        // on first use.
        return getPrefs().getLong(buildLocalizedKey("sp_key_notification_last_time"), 0L);
    }

    public static int getShowTimes() {
        return getPrefs().getInt(buildLocalizedKey("sp_key_notification_times"), 0);
    }

    public static String getSettingsDesc(Context context) {
        NotificationSetting config = getNotificationConfig().getSetting(1);
        Locale locale = Locale.getDefault();
        String localeString = locale.toString();
        if (config != null) {
            // Any account of that type means the logged-in text is used. A locale with no entry
            // returns null, as does a missing setting.
            if (AccountManager.get(context).getAccountsByType("com.xiaomi").length == 0) {
                return config.nonLoginDescs.get(localeString);
            } else {
                return config.loginDescs.get(localeString);
            }
        }
        return null;
    }

    private static SharedPreferences getPrefs() {
        return AccountSdkConfig.getApplicationContext().getSharedPreferences("sp_name_notification_config_info", Context.MODE_PRIVATE);
    }

    public static void init() {
    }

    public static void recordShowTime() {
        long currentTimeMillis = System.currentTimeMillis();
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putLong(buildLocalizedKey("sp_key_notification_last_time"), currentTimeMillis);
        prefsEditor.apply();
    }

    public static void resetShowTimes() {
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putInt(buildLocalizedKey("sp_key_notification_times"), 0);
        prefsEditor.apply();
    }

    /**
     * Example with the defaults (7-day interval, 3 shows, 60-day reset): last shown 8 days ago
     * with count 2 passes the interval check, 2 < 3, so the count is saved as 3 and the result is
     * true. Eight days later, count 3 returns false. After 61 days the count resets to 0, 1 is
     * saved and the result is true.
     */
    public static boolean shouldShowNotification() {
        NotificationSetting config = getNotificationConfig().getSetting(1);
        if (config == null) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        long lastShowTime = getLastShowTime();
        int showTimes = getShowTimes();
        long showIntervalMs = config.showIntervalMs;
        int maxRemindTimes = config.maxRemindTimes;
        long resetDurationMs = config.resetDurationMs;
        long showDelta = currentTimeMillis - lastShowTime;
        if (showDelta < showIntervalMs) {
            return false;
        }
        // The reset applies only when the count is nonzero. saveShowState below then overwrites
        // both values it wrote.
        if (showTimes != 0 && showDelta > resetDurationMs) {
            resetShowTimes();
            recordShowTime();
            showTimes = 0;
        }
        if (showTimes >= maxRemindTimes) {
            return false;
        }
        // State is saved as soon as the check passes, before the caller posts anything, so every
        // true result counts as a showing.
        saveShowState(showTimes + 1, currentTimeMillis);
        return true;
    }

    public static void saveShowState(int showTimes, long showTime) {
        SharedPreferences.Editor prefsEditor = getPrefs().edit();
        prefsEditor.putLong(buildLocalizedKey("sp_key_notification_last_time"), showTime);
        prefsEditor.putInt(buildLocalizedKey("sp_key_notification_times"), showTimes);
        prefsEditor.apply();
    }
}
