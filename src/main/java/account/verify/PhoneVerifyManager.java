/*
 * Holds the latest PhoneVerifyInfo in a lazily created singleton and answers reminder and
 * recycle-status queries from it, returning false or an empty URL while no info is held.
 * setPhoneVerifyInfo replaces the info and broadcasts a change. Each clickClose method clears one
 * flag locally, reports the click with its type code and broadcasts, and does nothing if the flag
 * is already off. The nested PhoneVerifyInfo parses the server's data object, in which a value of
 * 0 turns a flag on.
 */
package account.verify;

import common.Logger;

import org.json.JSONObject;

public class PhoneVerifyManager {
    private volatile static PhoneVerifyManager instance;
    /**
     * Null until setPhoneVerifyInfo is called; storing null puts every query back to its default.
     */
    private PhoneVerifyInfo info;

    private PhoneVerifyManager() {
    }

    public static PhoneVerifyManager getInstance() {
        if (instance == null) {
            synchronized (PhoneVerifyManager.class) {
                if (instance == null) {
                    instance = new PhoneVerifyManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取验证手机号的链接
     */
    public String getVerifyPhoneWebUrl() {
        // Gives an empty string rather than null while no info is held, matching parse's default
        // for a missing URL.
        return info != null ? info.getVerifyPhoneUrl() : "";
    }

    public boolean isNeedShowHomePageReminder() {
        return info != null && info.isAccountRedPointDisplay();
    }

    public boolean isNeedShowSecurityGuide() {
        return info != null && info.isSecurityRemindBoxDisplay();
    }

    public boolean isNeedShowSecurityReminder() {
        return info != null && info.isSecurityPhoneRedPointDisplay();
    }

    public boolean isRecycleStatus() {
        return info != null && info.isRecycleStatus();
    }

    /**
     * The local flag is cleared before the background report, so a later failure of that report
     * does not bring the reminder back; 1 is the home-page type in reportNotifyClick's doc.
     */
    public void clickCloseHomePageReminder() {
        if (info != null && info.isAccountRedPointDisplay()) {
            Logger.info("PhoneVerifyManager", "clickCloseHomePageReminder>>>");
            info.setAccountRedPointDisplay(false);
            PhoneVerifyHelper.reportNotifyClick(1);
            PhoneVerifyHelper.notifyVerifyPhoneInfoChanged();
        }
    }

    public void clickCloseSecurityGuide() {
        if (info != null && info.isSecurityRemindBoxDisplay()) {
            Logger.info("PhoneVerifyManager", "clickCloseSecurityGuide>>>");
            info.setSecurityRemindBoxDisplay(false);
            // Type 3 is the security-guide reminder in reportNotifyClick's doc.
            PhoneVerifyHelper.reportNotifyClick(3);
            PhoneVerifyHelper.notifyVerifyPhoneInfoChanged();
        }
    }

    public void clickCloseSecurityReminder() {
        if (info != null && info.isSecurityPhoneRedPointDisplay()) {
            Logger.info("PhoneVerifyManager", "clickCloseSecurityReminder>>>");
            info.setSecurityPhoneRedPointDisplay(false);
            // Type 2 is the security-phone reminder in reportNotifyClick's doc.
            PhoneVerifyHelper.reportNotifyClick(2);
            PhoneVerifyHelper.notifyVerifyPhoneInfoChanged();
        }
    }

    public void setPhoneVerifyInfo(PhoneVerifyInfo info) {
        Logger.info("PhoneVerifyManager", "setPhoneVerifyInfo>>>info=" + info);
        this.info = info;
        // Broadcasts on every call, including for null or unchanged info.
        PhoneVerifyHelper.notifyVerifyPhoneInfoChanged();
    }

    public static class PhoneVerifyInfo {

        private boolean recycleStatus = false; // 回收账号的状态是否开启
        private boolean accountRedPointDisplay = false; // 账号首页的红点是否展示
        private boolean securityRemindBoxDisplay = false; // 是否需要展示密保引导提醒
        private boolean securityPhoneRedPointDisplay = false; // 密保补全界面的手机红点是否展示
        private String verifyPhoneWebUrl; // 点击的目标链接

        /**
         * Each flag is true only when its key holds 0; a missing or non-numeric value falls back
         * to 1 and reads as false. Example: {"accountRedPointDisplay":0} sets just that flag and
         * leaves the URL as "". The recycle flag comes from the key "recyleStatus".
         */
        public static PhoneVerifyInfo parse(JSONObject jsonObject) {
            PhoneVerifyInfo phoneVerifyInfo = new PhoneVerifyInfo();
            phoneVerifyInfo.recycleStatus = jsonObject.optInt("recyleStatus", 1) == 0;
            phoneVerifyInfo.accountRedPointDisplay = jsonObject.optInt("accountRedPointDisplay", 1) == 0;
            phoneVerifyInfo.securityRemindBoxDisplay = jsonObject.optInt("securityRemindBoxDisplay", 1) == 0;
            phoneVerifyInfo.securityPhoneRedPointDisplay = jsonObject.optInt("securityPhoneRedPointDisplay", 1) == 0;
            phoneVerifyInfo.verifyPhoneWebUrl = jsonObject.optString("remindBoxClickUrl", "");
            return phoneVerifyInfo;
        }

        public String getVerifyPhoneUrl() {
            return verifyPhoneWebUrl;
        }

        public boolean isAccountRedPointDisplay() {
            return accountRedPointDisplay;
        }

        public boolean isSecurityRemindBoxDisplay() {
            return securityRemindBoxDisplay;
        }

        public boolean isSecurityPhoneRedPointDisplay() {
            return securityPhoneRedPointDisplay;
        }

        public boolean isRecycleStatus() {
            return recycleStatus;
        }


        public void setAccountRedPointDisplay(boolean accountRedPointDisplay) {
            this.accountRedPointDisplay = accountRedPointDisplay;
        }

        public void setSecurityRemindBoxDisplay(boolean securityRemindBoxDisplay) {
            this.securityRemindBoxDisplay = securityRemindBoxDisplay;
        }

        public void setSecurityPhoneRedPointDisplay(boolean securityPhoneRedPointDisplay) {
            this.securityPhoneRedPointDisplay = securityPhoneRedPointDisplay;
        }

        @Override
        public String toString() {
            // This is the text logged by setPhoneVerifyInfo.
            return "PhoneVerifyInfo{" +
                    "isRecycleStatue=" + recycleStatus +
                    ", isNeedShowHomePageReminder=" + accountRedPointDisplay +
                    ", isNeedShowSecurityGuide=" + securityRemindBoxDisplay +
                    ", isNeedShowSecurityReminder=" + securityPhoneRedPointDisplay +
                    ", verifyPhoneWebUrl='" + verifyPhoneWebUrl + '\'' +
                    '}';
        }
    }

}
