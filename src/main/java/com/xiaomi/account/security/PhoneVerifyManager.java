/*
 * Holds the latest phone verification state from the server as a process-wide singleton, answering
 * queries for the recycle status, reminder flags and web URL. Each query returns false or an empty
 * URL while no state is held. Each click-close method acts only when its flag is set: it clears
 * the flag locally, reports the click type and broadcasts the change. setPhoneVerifyInfo replaces
 * the whole state and always broadcasts. Nothing here is persisted, so flags read false until a
 * query stores new info.
 */
package com.xiaomi.account.security;

import com.xiaomi.accountsdk.utils.AccountLog;

import org.json.JSONObject;

/**
 * 手机号回收状态管理
 */
public class PhoneVerifyManager {

    private static final String TAG = "PhoneVerifyManager";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PhoneVerifyManager sInstance;
    /**
     * Null until the first query completes, and set back to null by a failed query.
     */
    private PhoneVerifyInfo mPhoneVerifyInfo;

    public static PhoneVerifyManager getInstance() {
        if (sInstance == null) {
            synchronized (PhoneVerifyManager.class) {
                if (sInstance == null)
                    sInstance = new PhoneVerifyManager();
            }
        }
        return sInstance;
    }

    private PhoneVerifyManager() {

    }

    /**
     * Broadcasts on every call, including null or unchanged info.
     */
    public void setPhoneVerifyInfo(PhoneVerifyInfo info) {
        AccountLog.i(TAG, "setPhoneVerifyInfo>>>info=" + info);
        mPhoneVerifyInfo = info;
        PhoneVerifyHelper.sendVerifyPhoneInfoChangedBroadcast();
    }

    public void clickCloseHomePageReminder() {
        // The guard makes repeat clicks no-ops: once the flag is false, no second report or
        // broadcast is sent.
        if (mPhoneVerifyInfo != null && mPhoneVerifyInfo.isNeedShowHomePageReminder()) {
            AccountLog.i(TAG, "clickCloseHomePageReminder>>>");
            // The change is in memory only; the next successful query overwrites it with server
            // values.
            mPhoneVerifyInfo.setNeedShowHomePageReminder(false);
            PhoneVerifyHelper.reportVerifyPhoneClickNotifyType(PhoneVerifyHelper.CLICK_TYPE_HOME_PAGE_REMINDER);
            PhoneVerifyHelper.sendVerifyPhoneInfoChangedBroadcast();
        }
    }

    public void clickCloseSecurityGuide() {
        if (mPhoneVerifyInfo != null && mPhoneVerifyInfo.isNeedShowSecurityGuide()) {
            AccountLog.i(TAG, "clickCloseSecurityGuide>>>");
            mPhoneVerifyInfo.setNeedShowSecurityGuide(false);
            PhoneVerifyHelper.reportVerifyPhoneClickNotifyType(PhoneVerifyHelper.CLICK_TYPE_CLOSE_SECURITY_GUIDE);
            PhoneVerifyHelper.sendVerifyPhoneInfoChangedBroadcast();
        }
    }

    public void clickCloseSecurityReminder() {
        if (mPhoneVerifyInfo != null && mPhoneVerifyInfo.isNeedShowSecurityReminder()) {
            AccountLog.i(TAG, "clickCloseSecurityReminder>>>");
            mPhoneVerifyInfo.setNeedShowSecurityReminder(false);
            PhoneVerifyHelper.reportVerifyPhoneClickNotifyType(PhoneVerifyHelper.CLICK_TYPE_SECURITY_REMINDER);
            PhoneVerifyHelper.sendVerifyPhoneInfoChangedBroadcast();
        }
    }

    /**
     * Empty string when no info is held; parseAndCreate also yields "" when the URL field is
     * absent.
     */
    public String getVerifyPhoneWebUrl() {
        return mPhoneVerifyInfo != null ? mPhoneVerifyInfo.getVerifyPhoneWebUrl() : "";
    }

    public boolean isRecycleStatus() {
        return mPhoneVerifyInfo != null && mPhoneVerifyInfo.isRecycleStatue();
    }

    public boolean isNeedShowHomePageReminder() {
        return mPhoneVerifyInfo != null && mPhoneVerifyInfo.isNeedShowHomePageReminder();
    }

    public boolean isNeedShowSecurityGuide() {
        return mPhoneVerifyInfo != null && mPhoneVerifyInfo.isNeedShowSecurityGuide();
    }

    public boolean isNeedShowSecurityReminder() {
        return mPhoneVerifyInfo != null && mPhoneVerifyInfo.isNeedShowSecurityReminder();
    }

    /**
     * 验证手机信息
     */
    public static class PhoneVerifyInfo {

        /**
         * Defaults stay false unless parseAndCreate sets them.
         */
        private boolean isRecycleStatue = false; // 是否回收状态
        private boolean isNeedShowHomePageReminder = false; // 是否需要展示首页提醒
        private boolean isNeedShowSecurityGuide = false; // 是否需要展示帐号引导
        private boolean isNeedShowSecurityReminder = false; // 是否需要展示风险引导管理头部提醒

        private String verifyPhoneWebUrl;

        public static PhoneVerifyInfo parseAndCreate(JSONObject json) {
            PhoneVerifyInfo info = new PhoneVerifyInfo();
            // Each flag is true only when its field is exactly 0; a missing field defaults to 1,
            // giving false. Example: {"recyleStatus":0} gives isRecycleStatue true, other flags
            // false and URL "".
            info.isRecycleStatue = json.optInt("recyleStatus", 1) == 0; // 0为回收
            info.isNeedShowHomePageReminder = json.optInt("accountRedPointDisplay", 1) == 0;
            info.isNeedShowSecurityGuide = json.optInt("securityRemindBoxDisplay", 1) == 0; // 显示引导
            info.isNeedShowSecurityReminder = json.optInt("securityPhoneRedPointDisplay", 1) == 0; // 风险引导红点
            info.verifyPhoneWebUrl = json.optString("remindBoxClickUrl", "");
            return info;
        }

        public boolean isRecycleStatue() {
            return isRecycleStatue;
        }

        public boolean isNeedShowHomePageReminder() {
            return isNeedShowHomePageReminder;
        }

        /**
         * Setters are used by the manager's click-close methods to hide one reminder locally.
         */
        public void setNeedShowHomePageReminder(boolean isNeedShowHomePageReminder) {
            this.isNeedShowHomePageReminder = isNeedShowHomePageReminder;
        }

        public boolean isNeedShowSecurityGuide() {
            return isNeedShowSecurityGuide;
        }

        public void setNeedShowSecurityGuide(boolean isNeedShowSecurityGuide) {
            this.isNeedShowSecurityGuide = isNeedShowSecurityGuide;
        }

        public boolean isNeedShowSecurityReminder() {
            return isNeedShowSecurityReminder;
        }

        public void setNeedShowSecurityReminder(boolean isNeedShowSecurityReminder) {
            this.isNeedShowSecurityReminder = isNeedShowSecurityReminder;
        }

        public String getVerifyPhoneWebUrl() {
            return verifyPhoneWebUrl;
        }

        @Override
        public String toString() {
            // Includes the URL; setPhoneVerifyInfo writes this string to the log.
            return "PhoneVerifyInfo{" +
                    "isRecycleStatue=" + isRecycleStatue +
                    ", isNeedShowHomePageReminder=" + isNeedShowHomePageReminder +
                    ", isNeedShowSecurityGuide=" + isNeedShowSecurityGuide +
                    ", isNeedShowSecurityReminder=" + isNeedShowSecurityReminder +
                    ", verifyPhoneWebUrl='" + verifyPhoneWebUrl + '\'' +
                    '}';
        }
    }
}
