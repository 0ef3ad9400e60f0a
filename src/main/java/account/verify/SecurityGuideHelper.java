/*
 * Decides which account-security gap the guide page and the notification prompt for, and when the
 * guide page reappears after being closed. getCurAmendStatus picks the first gap among phone (1),
 * recycle verification (4), password (2) and email (3), or 0 when there is none, using account
 * user data and PhoneVerifyManager. With isNeedCheck it passes that status through
 * resolveGuideStatus, which applies the close-and-wait rules kept in user data, and it records
 * whether the page is showing. Each status maps to a title and notification string resource and to
 * a name for statistics.
 */
package account.verify;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;

import account.cloud.XiaomiAccountManagerHelper;

import common.Logger;

import metrics.stats.StatTracker;

import config.PhoneSwitchConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取当前的密保引导信息（有无邮箱，有无密码，有无绑定手机，回收状态等）
 */

public abstract class SecurityGuideHelper {

    private static final String TAG = "AccountSecurityGuideHelper";

    /**
     * 自动提醒、自动展示页面的状态
     */
    public static final int[] autoShowStatuses = {4};

    /**
     * These names are sent as the event content by closeSecurityGuideView.
     */
    public static String getStatusName(int curStatus) {
        switch (curStatus) {
            case 4:
                return "verifyPhone";
            case 1:
                return "bindPhone";
            case 2:
                return "bindPassword";
            case 3:
                return "bindEmail";
            default:
                return "none";
        }
    }

    private static int getGuideTitleRes(int curStatus) {
        switch (curStatus) {
            case 4:
                return StringIds.security_guide_desc_verify_phone;
            case 1:
                return StringIds.security_guide_desc_bind_phone;
            case 2:
                return StringIds.security_guide_desc_bind_password;
            case 3:
                return StringIds.security_guide_desc_bind_email;
            default:
                return -1; // 表示当前状态没有文案
        }
    }

    /**
     * Password and email share one notification text, and -1 marks a status with no text.
     */
    private static int getGuideNotifyRes(int curStatus) {
        switch (curStatus) {
            case 4:
                return StringIds.security_guide_notify_verify_phone;
            case 1:
                return StringIds.security_guide_notify_bind_phone;
            case 2:
            case 3:
                return StringIds.security_guide_notify_bind_password_or_email; // 密码和邮箱同一个提示
            default:
                return -1; // 表示当前状态没有文案
        }
    }

    /**
     * 关闭密保引导页，并且记录关闭的时间
     */
    public static void closeSecurityGuideView(Context context) {
        // The status is computed with isNeedCheck true before the close is recorded, which
        // rewrites the showing flag and may reset the close time. The map written below then sets
        // the flag false and stamps the close time, overriding both.
        StatTracker.getInstance().trackEvent("click", "593.13.0.1.17131",
                "content", getStatusName(getCurAmendStatus(context, true)));
        // 回收账号，引导回收验证的上报
        String lastCloseSecurityGuideViewStatus = XiaomiAccountManagerHelper.getUserData(context, "last_show_security_guide_status");
        // This is the status that resolveGuideStatus last stored; only 4 also closes
        // PhoneVerifyManager's guide flag and reports click type 3.
        int lastStatus = TextUtils.isEmpty(lastCloseSecurityGuideViewStatus) ? 0 : Integer.parseInt(lastCloseSecurityGuideViewStatus);
        if (lastStatus == 4) {
            PhoneVerifyManager.getInstance().clickCloseSecurityGuide();
        }
        Logger.info(TAG, "closeSecurityGuideVIew>>>suc");
        Map<String, String> map = new HashMap<>();
        map.put("is_security_guide_view_showing", String.valueOf(false));
        map.put("last_close_security_guide_view_time", String.valueOf(System.currentTimeMillis()));
        XiaomiAccountManagerHelper.setUserDataMap(context, map);
    }

    /**
     * 获取当前需要补全的密保状态，isNeedCheck 为 true 时还会判断是否自动展示引导页
     */
    public static int getCurAmendStatus(Context context, boolean isNeedCheck) {
        Map<String, String> userData = XiaomiAccountManagerHelper.getUserDataMap(context,
                "acc_user_phone",
                "has_password",
                "acc_user_email");
        boolean isNeedHidePhoneBindEntrance = PhoneSwitchConfig.getInstance().isNeedHidePhoneBindEntrance();
        int status;
        // When PhoneSwitchConfig hides phone binding, both phone checks are skipped and the
        // account falls through to the password and email checks.
        if (TextUtils.isEmpty(userData.get("acc_user_phone")) && !isNeedHidePhoneBindEntrance) {
            status = 1;
        } else if (PhoneVerifyManager.getInstance().isRecycleStatus() && !isNeedHidePhoneBindEntrance) {
            status = 4;
        } else if (!TextUtils.equals(userData.get("has_password"), String.valueOf(true))) {
            status = 2;
        } else if (TextUtils.isEmpty(userData.get("acc_user_email"))) {
            status = 3;
        } else {
            status = 0;
        }
        Logger.info(TAG, "getCurAmendStatus>>>status=" + status + "   isNeedCheck=" + isNeedCheck + "  isNeedHidePhoneBindEntrance=" + isNeedHidePhoneBindEntrance);
        if (isNeedCheck) {
            // The showing flag written below reflects the resolved status, which may have been
            // turned into 0.
            status = resolveGuideStatus(context, status);
            XiaomiAccountManagerHelper.setUserData(context, "is_security_guide_view_showing", String.valueOf(status != 0));
        }
        return status;
    }

    public static String getSecurityGuideDesc(Context context) {
        int curGuideStatus = getCurAmendStatus(context, true);
        int resGuideTxt = getGuideTitleRes(curGuideStatus);
        Logger.info(TAG, "getSecurityGuideDesc>>>curGuideStatus=" + curGuideStatus);
        // The -1 no-text marker yields null instead of a string lookup.
        return resGuideTxt > 0 ? context.getString(resGuideTxt) : null;
    }

    public static String getSecurityGuideNotify(Context context) {
        // The notification uses the raw status, without the close rules and without writing user
        // data.
        int curGuideStatus = getCurAmendStatus(context, false);
        int resGuideTxt = getGuideNotifyRes(curGuideStatus);
        Logger.info(TAG, "getSecurityGuideNotify>>>curGuideStatus=" + curGuideStatus);
        return resGuideTxt > 0 ? context.getString(resGuideTxt) : null;
    }

    /**
     * 统一处理某个密保状态是否自动展示密保补全引导页。
     * 规则：关闭引导后，需要距离上次关闭达到指定天数（按当天 8 点计算）才再次展示。
     *
     * @param originStatus 当前状态：0,1,2,3,4（状态都齐全、无手机、无密码、无邮箱、需要验证手机）
     * @return 已考虑了上次关闭时间或是否配置为自动展示的最终状态，取值和参数 originStatus 一致
     */
    private static int resolveGuideStatus(Context context, int originStatus) {
        int amendStatus = originStatus;
        // Status 4 is kept only while the server flag asks for the guide box; otherwise it is
        // treated as 0.
        if (amendStatus == 4 && !PhoneVerifyManager.getInstance().isNeedShowSecurityGuide()) {
            amendStatus = 0;
        }
        Map<String, String> userDataMap = XiaomiAccountManagerHelper.getUserDataMap(context,
                "last_show_security_guide_status",
                "is_security_guide_view_showing",
                "last_close_security_guide_view_time");
        String curShowSecurityGuideStatus = userDataMap.get("last_show_security_guide_status");
        int lastStatus = TextUtils.isEmpty(curShowSecurityGuideStatus) ? 0 : Integer.parseInt(curShowSecurityGuideStatus);
        // 账号状态不一致，重置关闭的状态
        if (lastStatus != amendStatus) {
            Map<String, String> map = new HashMap<>();
            map.put("last_close_security_guide_view_time", String.valueOf(0));
            map.put("last_show_security_guide_status", String.valueOf(amendStatus));
            XiaomiAccountManagerHelper.setUserDataMap(context, map);
            return amendStatus;
        }

        if (amendStatus == 0) {
            return 0;
        }

        // 判断是否正在展示页面，是则直接返回
        String isSecurityGuideViewShowing = userDataMap.get("is_security_guide_view_showing");
        if (TextUtils.equals(isSecurityGuideViewShowing, String.valueOf(true))) {
            return amendStatus; // 页面正在显示，直接返回
        }
        for (int stat : autoShowStatuses) {
            if (stat == amendStatus) {
                return amendStatus; // 配置为自动显示的状态，不用考虑关闭的时间
            }
        }

        // 判断是否关闭了当前的状态提醒
        String lastClosedStatus = userDataMap.get("last_close_security_guide_view_time");
        long lastCloseShowTime = TextUtils.isEmpty(lastClosedStatus) ? 0 : Long.parseLong(lastClosedStatus);
        // A zero close time, meaning never closed or reset above, shows the page.
        if (lastCloseShowTime <= 0) {
            return amendStatus;
        }

        // 判断是否超过了提醒的间隔时间并且符合正点显示数据
        int intervalDayTime = 15; // 两次展示之间间隔的天数
        // Waits are 1 day for a missing phone, 7 days for a missing password and 15 days for a
        // missing email; status 4 returned earlier as auto-show.
        if (amendStatus == 1) {
            intervalDayTime = 1;
        } else if (amendStatus == 2) {
            intervalDayTime = 7;
        }
        long toleranceTime = (intervalDayTime + 1) * 24 * 60 * 60 * 1000L; // 允许的时间误差：间隔天数再加一天
        long currentTime = System.currentTimeMillis();
        Date lastDate = new Date(lastCloseShowTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastDate);
        // The next showing is at 08:00 local time on the day intervalDayTime days after the close
        // day. Example: closing at 21:00 on day D with status 2 gives D+7 at 08:00, and
        // toleranceTime is 8 days, or 691,200,000 ms.
        calendar.set(Calendar.HOUR_OF_DAY, 8); // 8 点
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, intervalDayTime);
        long nextShowTime = calendar.getTime().getTime();
        // Returns 0 only while now is before nextShowTime and within the tolerance of it. A close
        // time stamped far in the future, for example after a clock change, exceeds the tolerance
        // and shows the page again.
        amendStatus = currentTime < nextShowTime && Math.abs(currentTime - nextShowTime) < toleranceTime ? 0 : amendStatus;

        Logger.info(TAG, "amendCurSecurityStatusIfNeed>>>curTime=" + currentTime + "   lastCloseTime=" + lastCloseShowTime
                + "   nextShowTime=" + nextShowTime + "   tolerantTime=" + toleranceTime);
        return amendStatus;
    }
}
