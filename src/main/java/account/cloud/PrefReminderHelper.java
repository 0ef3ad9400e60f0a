/*
 * Tracks red-point reminders for preference entries. Clicking an entry that shows a red point has
 * one of two results. The security type with suffix "4", and the phone type when a phone number is
 * stored, are handed to PhoneVerifyManager. Every other entry gets its click time stored under a
 * key built from the preference key and the suffix. shouldShowReminderWithinDays checks the same
 * special cases first; otherwise it shows the reminder again once a fixed hour, a set number of
 * days after the stored time, has passed. All timestamps live in one shared-preferences file.
 */
package account.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.ui.AccountValuePreference;

import java.util.Calendar;
import java.util.Date;

import common.Logger;
import account.verify.PhoneVerifyManager;

public abstract class PrefReminderHelper {
    public static void onPreferenceClick(Context context, AccountValuePreference preference, String preferenceKey) {
        onPreferenceClickWithSuffix(context, preference, preferenceKey, "");
    }

    public static void onPreferenceClickWithSuffix(
            Context context,
            AccountValuePreference preference,
            String preferenceKey,
            String suffix) {
        // Passes the preference's current red-point state, so clicking an entry without one
        // records nothing.
        recordPrefClick(context, preference.isShowRedPoint(), preferenceKey, suffix);
    }

    public static void recordPrefClick(
            Context context,
            boolean isShowRedPoint,
            String preferenceKey,
            String suffix) {
        String combinationType = buildCombinationType(preferenceKey, suffix);
        Logger.info("PrefReminderHelper", "clickPrefReminder>>>combinationType=" + combinationType);
        if (!isShowRedPoint) {
            Logger.info("PrefReminderHelper", "clickPrefReminder>>>clickPreference is not show red point");
            return;
        }
        // Special types handled by PhoneVerifyManager do not write a timestamp.
        if (markReadIfMatched(context, preferenceKey, suffix)) {
            return;
        }
        // The current time becomes the base for the next reminder interval.
        SharedPrefsUtils.putValue(PREF_REMINDER_SP_NAME, combinationType, System.currentTimeMillis());
    }

    private static boolean markReadIfMatched(Context context, String preferenceKey, String suffix) {
        // The security type matches only when the suffix is exactly String.valueOf(N), that is
        // "4"; other suffixes take the timestamp path.
        if (isSameTypeAndValue(PREF_TYPE_XM_ACCOUNT_SECURE, preferenceKey, String.valueOf(N), suffix)) {
            PhoneVerifyManager.getInstance().clickCloseHomePageReminder();
            return true;
        } else if (isSameType(PREF_TYPE_XM_ACCOUNT_PHONE, preferenceKey)) {
            // The phone type is special only when the account has a stored phone number; without
            // one it takes the timestamp path.
            String phoneNumber = XiaomiAccountManagerHelper.getUserData(context, "acc_user_phone");
            if (!TextUtils.isEmpty(phoneNumber)) {
                PhoneVerifyManager.getInstance().clickCloseSecurityReminder();
                return true;
            }
        }

        return false;
    }

    /**
     * expectedType is always a constant here, so a null actualType returns false instead of
     * throwing.
     */
    private static boolean isSameType(String expectedType, String actualType) {
        return expectedType.equals(actualType);
    }

    private static boolean isSameTypeAndValue(String expectedType, String actualType, String expectedValue, String actualValue) {
        return expectedType.equals(actualType) && expectedValue.equals(actualValue);
    }

    private static String buildCombinationType(String key, String suffix) {
        // E.g. key "a" with suffix "b" gives "a_b", while a null or empty suffix gives just "a".
        if (TextUtils.isEmpty(suffix)) {
            return key;
        } else {
            key = key + "_" + suffix;
            return key;
        }
    }

    public static boolean shouldShowReminder(Context context, String preferenceKey) {
        return shouldShowReminderWithinDays(context, preferenceKey, "", DAY_7);
    }

    public static boolean shouldShowReminderForType(Context context, String preferenceKey, String suffix) {
        return shouldShowReminderWithinDays(context, preferenceKey, suffix, DAY_7);
    }

    public static boolean shouldShowReminderWithinDays(
            Context context,
            String preferenceKey,
            String suffix,
            int reminderIntervalDays) {
        // These checks run before any stored time is read, so the special types ignore
        // reminderIntervalDays.
        if (isSameTypeAndValue(PREF_TYPE_XM_ACCOUNT_SECURE, preferenceKey, String.valueOf(N), suffix)) {
            return PhoneVerifyManager.getInstance().isNeedShowHomePageReminder();
        } else if (isSameType(PREF_TYPE_XM_ACCOUNT_PHONE, preferenceKey)) {
            String phoneNumber = XiaomiAccountManagerHelper.getUserData(context, "acc_user_phone");
            if (!TextUtils.isEmpty(phoneNumber)) {
                return PhoneVerifyManager.getInstance().isNeedShowSecurityReminder();
            }
        }

        String combinationType = buildCombinationType(preferenceKey, suffix);
        long lastReminderTime = SharedPrefsUtils.getLong2(PREF_REMINDER_SP_NAME, combinationType, 0L);
        // No stored time, or one reset to 0 by clearReminderForType, shows the reminder.
        if (lastReminderTime <= 0) {
            Logger.info("PrefReminderHelper",
                    "isNeedShowPrefReminder>>>lastTime is zero,  combinationType=" + combinationType);
            return true;
        }
        Date lastDate = new Date(lastReminderTime);
        // Calendar.getInstance uses the default time zone, so the hour set below is local time.
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTime(lastDate);
        // The next show time is the day of the last click at hour NINE_CLOCK (8), plus
        // reminderIntervalDays; e.g. a click on the 1st at 22:00 with 7 days gives the 8th at
        // 08:00.
        lastCalendar.set(Calendar.HOUR_OF_DAY, NINE_CLOCK);
        lastCalendar.set(Calendar.MINUTE, 0);
        lastCalendar.set(Calendar.SECOND, 0);
        lastCalendar.add(Calendar.DAY_OF_YEAR, reminderIntervalDays);
        Date newDate = lastCalendar.getTime();
        long nextShowTime = newDate.getTime();
        long curTime = System.currentTimeMillis();
        Logger.info("PrefReminderHelper", "isNeedShowPrefReminder>>>nextShowTime=" + nextShowTime + "   curTime=" + curTime + "   combinationType=" + combinationType);
        // Stays hidden only while now is before the next show time and within MAX_IGNORE_TIME (8
        // days) of it; if nextShowTime lies more than 8 days ahead, the reminder shows again.
        if (curTime < nextShowTime && Math.abs(curTime - nextShowTime) <= MAX_IGNORE_TIME) {
            return false;
        }
        return true;
    }

    public static void clearReminderPrefs() {
        SharedPrefsUtils.clearPrefs(PREF_REMINDER_SP_NAME);
    }

    public static void clearReminder(String preferenceKey) {
        clearReminderForType(preferenceKey, "");
    }

    public static void clearReminderForType(String preferenceKey, String suffix) {
        // Writes 0 instead of removing the key, and the show check reads 0 as never clicked.
        SharedPrefsUtils.putValue(PREF_REMINDER_SP_NAME, buildCombinationType(preferenceKey, suffix), 0);
    }

    private static final String PREF_REMINDER_SP_NAME = "pref_reminder_sp_name";
    private static final String PREF_TYPE_XM_ACCOUNT_PHONE = "un_read_type_account_phone";
    //账号安全的未读提示标记
    private static final String PREF_TYPE_XM_ACCOUNT_SECURE = "un_read_type_account_security";
    private static final int N = 4;

    //超过7天就显示红点
    private static final int DAY_7 = 7;
    private static final int NINE_CLOCK = 8;

    /**
     * 8 days in milliseconds: 8 × 24 × 3600 × 1000 = 691,200,000.
     */
    private static final long MAX_IGNORE_TIME = 8L * 24 * 3600 * 1000;}
