/*
 * Decides whether a settings preference should show a red reminder point, and records when the
 * user clicks it. Each item is keyed by its type, optionally joined with a subtype, and its last
 * click time in milliseconds is stored through SharedPreferencesHelper in the reminder preferences
 * file. isNeedShowPrefReminder shows the point again once the clock passes 08:00 on the day that
 * lies intervalDays after the last click. clickPrefReminder writes a new click time only while the
 * preference shows the point. In both the show path and the click path, the security item with
 * subtype 4, and the phone item when a phone number is bound, are handed to PhoneVerifyManager
 * instead.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.security.PhoneVerifyManager;
import com.xiaomi.account.ui.AccountValuePreference;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.Calendar;
import java.util.Date;

public class PrefReminderHelper {

    private static final String TAG = "PrefReminderHelper";

    private static final int RED_POINT_CHECK_SHOW_HOUR_TIME_ON_DAY = 8;

    private static final int RED_POINT_CHECK_SHOW_FAULT_TOLERANT_TIME = 691200000;

    private static final int RED_POINT_SHOW_INTERVAL_DAYS = 7;

    public static final String UN_READ_TYPE_APK_UPDATE = "un_read_type_apk_update";
    public static final String UN_READ_TYPE_ACCOUNT_PS = "un_read_type_account_ps";
    public static final String UN_READ_TYPE_ACCOUNT_EMAIL = "un_read_type_account_email";
    public static final String UN_READ_TYPE_ACCOUNT_PHONE = "un_read_type_account_phone";
    public static final String UN_READ_TYPE_CLOUD_SERVICE = "un_read_type_cloud_service";
    public static final String UN_READ_TYPE_ACCOUNT_SECURITY = "un_read_type_account_security";


    private PrefReminderHelper() {
    }

    public static boolean isNeedShowPrefReminder(Context context, String type, String subType) {
        // Uses the default interval of 7 days.
        return isNeedShowPrefReminder(context, type, subType, RED_POINT_SHOW_INTERVAL_DAYS);
    }

    public static boolean isNeedShowPrefReminder(Context context, String type) {
        // An empty subType makes the storage key just the type.
        return isNeedShowPrefReminder(context, type, "", RED_POINT_SHOW_INTERVAL_DAYS);

    }

    public static boolean isNeedShowPrefReminder(Context context, String type, String subType, int intervalDays) {

        //Home page security item (sub type 4): display is controlled by PhoneVerifyManager
        if (checkType(UN_READ_TYPE_ACCOUNT_SECURITY, type, String.valueOf(4), subType)) {
            return PhoneVerifyManager.getInstance().isNeedShowHomePageReminder();
        }

        //Phone item with a bound phone number: display is controlled by PhoneVerifyManager
        if (checkType(UN_READ_TYPE_ACCOUNT_PHONE, type) && !TextUtils.isEmpty(AccountManagerHelper.getUserData(context, "acc_user_phone"))) {
            return PhoneVerifyManager.getInstance().isNeedShowSecurityReminder();
        }

        String combinationType = createCombinationType(type, subType);
        // A missing key reads as 0. resetPrefReminderLastShowTime also writes 0, and it is stored
        // as a long because putData turns an Integer into a long.
        long lastShowReminderTime = SharedPreferencesHelper.getLong(SharedPreferencesHelper.SP_NAME_PREF_REMINDER, combinationType, 0);
        // A zero or negative time means the item was never clicked or was reset, so the point
        // shows.
        if (lastShowReminderTime <= 0) {
            AccountLog.i(TAG, "isNeedShowPrefReminder>>>lastTime is zero,  combinationType=" + combinationType);
            return true;
        }

        Date lastShowDate = new Date(lastShowReminderTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastShowDate);
        // The time is moved to 08:00:00 on the click day before the interval is added, so the
        // point returns at that hour and not at the exact click time. Milliseconds are left as
        // they were.
        calendar.set(Calendar.HOUR_OF_DAY, RED_POINT_CHECK_SHOW_HOUR_TIME_ON_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // DAY_OF_YEAR addition rolls over month and year ends. For example, a click on 28 December
        // at 15:30 with 7 days gives 4 January at 08:00.
        calendar.add(Calendar.DAY_OF_YEAR, intervalDays);
        long nextShowTime = calendar.getTime().getTime();
        long cutTime = System.currentTimeMillis();

        AccountLog.i(TAG, "isNeedShowPrefReminder>>>nextShowTime=" + nextShowTime + "   curTime=" + cutTime + "   combinationType=" + combinationType);

        // The point stays hidden only while now is before nextShowTime and no more than 691200000
        // ms (eight days) ahead of it. If the stored time lies in the future, for example after
        // the clock was set back, the gap exceeds that window and the point shows again.
        if (cutTime < nextShowTime && Math.abs(cutTime - nextShowTime) <= RED_POINT_CHECK_SHOW_FAULT_TOLERANT_TIME) {
            return false;
        }
        return true;
    }

    /**
     * Records the click time of a preference showing the red point, so the red point stays hidden until the next interval.
     */
    public static void clickPrefReminder(Context context, AccountValuePreference preference, String type) {
        clickPrefReminder(context, preference, type, "");
    }

    public static void clickPrefReminder(Context context, AccountValuePreference preference, String type, String subType) {

        String combinationType = createCombinationType(type, subType);
        AccountLog.i(TAG, "clickPrefReminder>>>combinationType=" + combinationType);
        // A click is ignored unless the preference currently shows the point, so clicking an item
        // without a point does not restart its interval.
        if (!preference.isShowRedPoint()) {
            AccountLog.i(TAG, "clickPrefReminder>>>clickPreference is not show red point");
            return;
        }

        // Items handled by PhoneVerifyManager record their own click and never write a time here.
        if (checkOtherControlClickReminder(context, type, subType)) {
            return;
        }

        SharedPreferencesHelper.putData(SharedPreferencesHelper.SP_NAME_PREF_REMINDER, combinationType, System.currentTimeMillis());
    }

    /**
     * Uses the same two conditions as isNeedShowPrefReminder, so each item is read and written by
     * the same party.
     */
    private static boolean checkOtherControlClickReminder(Context context, String type, String subType) {

        //Home page security item (sub type 4): click time is recorded by PhoneVerifyManager
        if (checkType(UN_READ_TYPE_ACCOUNT_SECURITY, type, String.valueOf(4), subType)) {
            PhoneVerifyManager.getInstance().clickCloseHomePageReminder();
            return true;
        }

        //Phone item with a bound phone number: click time is recorded by PhoneVerifyManager
        if (checkType(UN_READ_TYPE_ACCOUNT_PHONE, type) && !TextUtils.isEmpty(AccountManagerHelper.getUserData(context, "acc_user_phone"))) {
            PhoneVerifyManager.getInstance().clickCloseSecurityReminder();
            return true;
        }

        return false;
    }

    public static void clearPrefReminderSpInfo() {
        // Clears the stored times of every type at once, so every item shows its point on the next
        // check.
        SharedPreferencesHelper.clearData(SharedPreferencesHelper.SP_NAME_PREF_REMINDER);
    }

    public static void resetPrefReminderLastShowTime(String type) {
        resetPrefReminderLastShowTime(type, "");
    }

    public static void resetPrefReminderLastShowTime(String type, String subType) {
        // Storing 0 makes the next isNeedShowPrefReminder call for this key return true.
        SharedPreferencesHelper.putData(SharedPreferencesHelper.SP_NAME_PREF_REMINDER, createCombinationType(type, subType), 0);
    }

    //Joins type and subType so that each sub item keeps its own last click time
    private static String createCombinationType(String type, String subType) {
        // For example, type un_read_type_account_security with subType 4 gives
        // un_read_type_account_security_4.
        return TextUtils.isEmpty(subType) ? type : type + "_" + subType;
    }

    private static boolean checkType(String checkValue, String value) {
        // The constant is the receiver, so a null value gives false rather than throwing.
        return checkValue.equals(value);
    }

    private static boolean checkType(String checkValue, String value, String anotherCheckValue, String anotherValue) {
        return checkValue.equals(value) && anotherCheckValue.equals(anotherValue);
    }

}
