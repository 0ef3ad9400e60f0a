/*
 * Picks which account security guide to show (bind phone, verify a recycled phone, set password,
 * bind email or none) and throttles how often it reappears. getCurStatusAndCheckIfNeed finds the
 * first missing item in a fixed priority; with its check flag set, it passes the result through
 * checkCurSecurityStatus. That method compares it with state kept in account user data: last shown
 * type, a showing flag and last close time. It writes the showing flag back.
 * closeSecurityGuideView records a close, which starts the per-type waiting interval. Status codes
 * are finally mapped to string resources or stat labels.
 */
package com.xiaomi.account.security;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.R;
import com.xiaomi.account.utils.AccountManagerHelper;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AccountSecurityGuideHelper {

    private static final String TAG = "AccountSecurityGuideHelper";

    // 当前没有需要补充的账号信息
    public static final int GUIDE_STEP_NONE = 0;

    // 帐号绑定手机
    public static final int GUIDE_BIND_PHONE = 1;

    // 帐号设置密码
    public static final int GUIDE_SET_PASSWORD = 2;

    // 帐号绑定邮箱
    public static final int GUIDE_BIND_EMAIL = 3;

    // 验证手机回收状态
    public static final int GUIDE_VERIFY_PHONE = 4;

    // 引导页是否正在展示
    private static final String UDK_IS_SECURITY_GUIDE_VIEW_SHOWING = "is_security_guide_view_showing";

    // 上次展示引导页时对应的引导页类型
    private static final String UDK_LAST_SHOW_SECURITY_GUIDE_STATUS = "last_show_security_guide_status";

    // 上次点击关闭引导页的时间
    private static final String UDK_LAST_CLOSE_SECURITY_GUIDE_VIEW_TIME = "last_close_security_guide_view_time";

    /**
     * Hour of day that the next allowed show time is anchored to, counted from the close date.
     */
    private static final int GUIDE_VIEW_SHOW_BEGIN_HOUR_TIME_ON_DAY = 8; // 引导页开始展示的时间

    /**
     * Days to wait after a close before showing that type again; the email value is also the
     * fallback for any type not matched in the switch.
     */
    private static final int GUIDE_VIEW_SHOW_INTERVAL_DAYS_PHONE = 1; // 绑定手机提示间隔时间
    private static final int GUIDE_VIEW_SHOW_INTERVAL_DAYS_PASSWORD = 7; // 设置密码提示间隔时间
    private static final int GUIDE_VIEW_SHOW_INTERVAL_DAYS_EMAIL = 15; // 绑定邮箱提示间隔时间

    // 引导页类型对应不受时间间隔检查的类型
    public static final int[] UN_CHECK_SHOW_INTERVAL_TIME_GUIDE_TYPE_ARR = {
            GUIDE_VERIFY_PHONE
    };

    private AccountSecurityGuideHelper() {
    }

    public static void closeSecurityGuideView(Context context) {
        // The checked lookup here rewrites the showing flag and may reset the stored type and
        // close time; the writes further down then run after it and set the flag back to false.
        AccountStatInterface.getInstance().statEventWithTip(
                "click",
                "593.13.0.1.17131",
                "content",
                getStatContentByStatus(getCurStatusAndCheckIfNeed(context, true)));

        // Reads the type stored by checkCurSecurityStatus; empty counts as 0. Only a verify-phone
        // guide also tells PhoneVerifyManager, which reports the close and drops its own flag.
        String phoneStatus = AccountManagerHelper.getUserData(context, UDK_LAST_SHOW_SECURITY_GUIDE_STATUS);
        int status = TextUtils.isEmpty(phoneStatus) ? 0 : Integer.parseInt(phoneStatus);
        if (status == GUIDE_VERIFY_PHONE) {
            PhoneVerifyManager.getInstance().clickCloseSecurityGuide();
        }

        AccountLog.w(TAG, "closeSecurityGuideVIew>>>suc");

        // Both keys are stored in one call; the close time is what the interval check later
        // measures from.
        Map<String, String> udkMap = new HashMap<>();
        udkMap.put(UDK_IS_SECURITY_GUIDE_VIEW_SHOWING, String.valueOf(false));
        udkMap.put(UDK_LAST_CLOSE_SECURITY_GUIDE_VIEW_TIME, String.valueOf(System.currentTimeMillis()));
        AccountManagerHelper.setUserData(context, udkMap);
    }

    /**
     * 检查当前需要补全的帐号信息
     */
    public static String getSecurityGuideNotify(Context context) {
        // Unchecked lookup: the raw status, with no throttling and no user-data writes.
        int curType = getCurStatusAndCheckIfNeed(context, false);
        int resId = getCurGuideNotifyResId(curType);

        AccountLog.i(TAG, "getSecurityGuideNotify>>>curGuideStatus=" + curType);
        // Resource id -1 (no guide) yields null rather than text.
        return resId > 0 ? context.getString(resId) : null;
    }

    public static String getSecurityGuideDesc(Context context) {
        // Checked lookup: applies the throttle and updates the stored showing flag as a side
        // effect.
        int curType = getCurStatusAndCheckIfNeed(context, true);
        int resId = getCurGuideDescResId(curType);

        AccountLog.i(TAG, "getSecurityGuideDesc>>>curGuideStatus=" + curType);
        return resId > 0 ? context.getString(resId) : null;
    }

    /**
     * Priority is missing phone, recycled phone, no password, missing email. Example: phone set,
     * not recycled, has_password "true", email empty gives GUIDE_BIND_EMAIL.
     */
    public static int getCurStatusAndCheckIfNeed(Context context, boolean isNeedCheck) {
        Map<String, String> userDataMap = AccountManagerHelper.getUserDataMap(context,
                "acc_user_phone", "has_password", "acc_user_email");
        int status;
        if (TextUtils.isEmpty(userDataMap.get("acc_user_phone"))) {
            status = GUIDE_BIND_PHONE;
        } else if (PhoneVerifyManager.getInstance().isRecycleStatus()) {
            status = GUIDE_VERIFY_PHONE;
        } else if (!TextUtils.equals(userDataMap.get("has_password"), String.valueOf(true))) {
            status = GUIDE_SET_PASSWORD;
        } else if (TextUtils.isEmpty(userDataMap.get("acc_user_email"))) {
            status = GUIDE_BIND_EMAIL;
        } else {
            status = GUIDE_STEP_NONE;
        }
        AccountLog.w(TAG, "getCurAmendStatus>>>status=" + status + "   isNeedCheck=" + isNeedCheck);

        if (isNeedCheck) {
            // The showing flag is stored as true for any result other than GUIDE_STEP_NONE.
            int resStatus = checkCurSecurityStatus(context, status);
            AccountManagerHelper.setUserData(context,
                    UDK_IS_SECURITY_GUIDE_VIEW_SHOWING, String.valueOf(resStatus != GUIDE_STEP_NONE));
            return resStatus;
        }

        return status;
    }

    private static int checkCurSecurityStatus(Context context, int status) {
        // A recycled phone is only guided while the server asks for the guide; otherwise nothing
        // is shown, even if password or email are missing.
        if (status == GUIDE_VERIFY_PHONE) {
            status = PhoneVerifyManager.getInstance().isNeedShowSecurityGuide()
                    ? GUIDE_VERIFY_PHONE : GUIDE_STEP_NONE;
        }

        Map<String, String> userDataMap = AccountManagerHelper.getUserDataMap(context,
                UDK_LAST_SHOW_SECURITY_GUIDE_STATUS, UDK_IS_SECURITY_GUIDE_VIEW_SHOWING, UDK_LAST_CLOSE_SECURITY_GUIDE_VIEW_TIME);

        // 1、上一个引导状态不同
        String lastShowStatus = userDataMap.get(UDK_LAST_SHOW_SECURITY_GUIDE_STATUS);
        int lastStatus = TextUtils.isEmpty(lastShowStatus) ? 0 : Integer.parseInt(lastShowStatus);
        // A change of type resets the close time to 0 and stores the new type, so the new guide
        // shows at once regardless of an earlier close.
        if (lastStatus != status) {
            Map<String, String> udkMap = new HashMap<>();
            udkMap.put(UDK_LAST_CLOSE_SECURITY_GUIDE_VIEW_TIME, String.valueOf(0));
            udkMap.put(UDK_LAST_SHOW_SECURITY_GUIDE_STATUS, String.valueOf(status));
            AccountManagerHelper.setUserData(context, udkMap);
            return status;
        }

        // 2、无需补充信息，或者当前引导页显示中
        if (status == GUIDE_STEP_NONE) {
            return GUIDE_STEP_NONE;
        }
        // A guide already marked as showing keeps showing without a time check, so it does not
        // vanish mid-display.
        if (TextUtils.equals(userDataMap.get(UDK_IS_SECURITY_GUIDE_VIEW_SHOWING),
                String.valueOf(true))) {
            return status;
        }

        // 3、判断不是用户关闭引导页时间小于指定时间
        for (int guideType : UN_CHECK_SHOW_INTERVAL_TIME_GUIDE_TYPE_ARR) {
            if (guideType == status) {
                return status;
            }
        }

        String closeTimeStr = userDataMap.get(UDK_LAST_CLOSE_SECURITY_GUIDE_VIEW_TIME);
        long lastCloseTime = TextUtils.isEmpty(closeTimeStr) ? 0 : Long.parseLong(closeTimeStr);
        // Zero means not closed since this type was recorded, so the guide shows.
        if (lastCloseTime <= 0) {
            return status;
        }

        // 未引导次数，判断距离上次关闭弹框，时间大于指定时间
        int intervalDays;
        switch (status) {
            case GUIDE_BIND_PHONE:
                intervalDays = GUIDE_VIEW_SHOW_INTERVAL_DAYS_PHONE;
                break;
            case GUIDE_SET_PASSWORD:
                intervalDays = GUIDE_VIEW_SHOW_INTERVAL_DAYS_PASSWORD;
                break;
            default:
                intervalDays = GUIDE_VIEW_SHOW_INTERVAL_DAYS_EMAIL;
                break;
        }
        // Interval plus one day in milliseconds; for a phone guide, 2 × 86,400,000 = 172,800,000.
        // The final 1000L makes the product a long.
        long tolerantTime = (intervalDays + 1) * 24 * 60 * 60 * 1000L; // 多容忍一天

        long curTime = System.currentTimeMillis();
        Date lastCloseDate = new Date(lastCloseTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastCloseDate);
        // Next show time is the close date at 08:00:00, plus the interval in days. Seconds are
        // zeroed; milliseconds keep their old value.
        calendar.set(Calendar.HOUR_OF_DAY, GUIDE_VIEW_SHOW_BEGIN_HOUR_TIME_ON_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, intervalDays);

        long nextShowTime = calendar.getTime().getTime();
        // Hidden only when now is before the next show time and within the tolerance of it.
        // Example: phone guide closed on day D at 22:00 gives next show at D+1 08:00 and 48h
        // tolerance; D 23:00 stays hidden, D+1 09:00 shows. A time more than 48h before it (clock
        // set back) also shows.
        if (curTime < nextShowTime && Math.abs(curTime - nextShowTime) < tolerantTime) {
            status = GUIDE_STEP_NONE;
        }

        AccountLog.i(TAG, "amendCurSecurityStatusIfNeed>>>curTime=" + curTime + "   lastCloseTime=" + lastCloseTime
                + "   nextShowTime=" + nextShowTime + "   tolerantTime=" + tolerantTime);
        return status;
    }

    /**
     * Returns -1 for GUIDE_STEP_NONE or any unknown code; callers treat a non-positive id as no
     * text.
     */
    private static int getCurGuideDescResId(int curType) {
        int resId = -1;
        switch (curType) {
            case GUIDE_BIND_PHONE:
                resId = R.string.account_verify_guide_bind_phone_desc;
                break;
            case GUIDE_BIND_EMAIL:
                resId = R.string.account_verify_guide_bind_mail_desc;
                break;
            case GUIDE_SET_PASSWORD:
                resId = R.string.account_verify_guide_set_password_desc;
                break;
            case GUIDE_VERIFY_PHONE:
                resId = R.string.account_verify_guide_verify_phone_desc;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Password and email share one generic notify text; only the phone cases get their own.
     */
    private static int getCurGuideNotifyResId(int curType) {
        int resId = -1;
        switch (curType) {
            case GUIDE_BIND_PHONE:
                resId = R.string.notify_bind_security_phone;
                break;
            case GUIDE_BIND_EMAIL:
            case GUIDE_SET_PASSWORD:
                resId = R.string.notify_complete_security_info;
                break;
            case GUIDE_VERIFY_PHONE:
                resId = R.string.notify_verify_security_phone;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Label sent with stat events; any unmatched status, including none, reports "none".
     */
    public static String getStatContentByStatus(int status) {
        String content = "none";
        switch (status) {
            case GUIDE_BIND_PHONE:
                content = "bindPhone";
                break;
            case GUIDE_BIND_EMAIL:
                content = "bindEmail";
                break;
            case GUIDE_SET_PASSWORD:
                content = "bindPassword";
                break;
            case GUIDE_VERIFY_PHONE:
                content = "verifyPhone";
                break;
            default:
                break;
        }
        return content;
    }
}
