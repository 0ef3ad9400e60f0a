/*
 * Stand-in for the maker's cloud SDK class miui.cloud.sync.MiCloudStatusInfo (not served): a
 * user's cloud storage status. The quota comes as a JSON string (as the cloud service stores it in
 * the account's user data) with the fields total, used, warn, yearlyPackageType,
 * yearlyPackageSize, yearlyPackageCreateTime and yearlyPackageExpireTime.
 */
package miui.cloud.sync;

import org.json.JSONException;
import org.json.JSONObject;

public class MiCloudStatusInfo {
    private final String mUserId;
    private QuotaInfo mQuotaInfo;
    private boolean mVipEnable;

    public MiCloudStatusInfo(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public QuotaInfo getQuotaInfo() {
        return mQuotaInfo;
    }

    public boolean isVipEnable() {
        return mVipEnable;
    }

    /** Reads the quota; a string that is not such JSON leaves no quota. */
    public void parseQuotaString(String quota) {
        try {
            JSONObject json = new JSONObject(quota);
            mQuotaInfo = new QuotaInfo(json.optLong("total"), json.optLong("used"), json.optString("warn", QuotaInfo.WARN_NONE),
                    json.optString("yearlyPackageType"), json.optLong("yearlyPackageSize"),
                    json.optLong("yearlyPackageCreateTime"), json.optLong("yearlyPackageExpireTime"));
            mVipEnable = json.optBoolean("vipEnable");
        } catch (JSONException | NullPointerException e) {
            mQuotaInfo = null;
        }
    }

    public static class QuotaInfo {
        public static final String WARN_FULL = "full";
        public static final String WARN_LOW_PERCENT = "low_percent";
        public static final String WARN_NONE = "none";

        private final long mTotal;
        private final long mUsed;
        private final String mWarn;
        private final String mYearlyPackageType;
        private final long mYearlyPackageSize;
        private final long mYearlyPackageCreateTime;
        private final long mYearlyPackageExpireTime;

        public QuotaInfo(long total, long used, String warn, String yearlyPackageType, long yearlyPackageSize,
                long yearlyPackageCreateTime, long yearlyPackageExpireTime) {
            mTotal = total;
            mUsed = used;
            mWarn = warn;
            mYearlyPackageType = yearlyPackageType;
            mYearlyPackageSize = yearlyPackageSize;
            mYearlyPackageCreateTime = yearlyPackageCreateTime;
            mYearlyPackageExpireTime = yearlyPackageExpireTime;
        }

        public long getTotal() {
            return mTotal;
        }

        public long getUsed() {
            return mUsed;
        }

        public String getWarn() {
            return mWarn;
        }

        public String getYearlyPackageType() {
            return mYearlyPackageType;
        }

        public long getYearlyPackageSize() {
            return mYearlyPackageSize;
        }

        public long getYearlyPackageCreateTime() {
            return mYearlyPackageCreateTime;
        }

        public long getYearlyPackageExpireTime() {
            return mYearlyPackageExpireTime;
        }

        public boolean isSpaceFull() {
            return WARN_FULL.equals(mWarn);
        }

        public boolean isSpaceLowPercent() {
            return WARN_LOW_PERCENT.equals(mWarn);
        }
    }
}
