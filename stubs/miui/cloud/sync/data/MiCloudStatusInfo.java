/*
 * Stand-in for the maker's cloud SDK class miui.cloud.sync.data.MiCloudStatusInfo (not served):
 * a user's cloud storage quota and whether a storage plan is on.
 */
package miui.cloud.sync.data;

public class MiCloudStatusInfo {
    private final String mUserId;
    private final QuotaInfo mQuotaInfo;
    private final boolean mVipEnable;

    public MiCloudStatusInfo(String userId, QuotaInfo quotaInfo, boolean vipEnable) {
        mUserId = userId;
        mQuotaInfo = quotaInfo;
        mVipEnable = vipEnable;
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
}
