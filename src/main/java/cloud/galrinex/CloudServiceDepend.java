package cloud.galrinex;

import android.content.Context;

import miui.cloud.sync.data.FamilyInfo;
import miui.cloud.sync.data.MiCloudStatusInfo;
import miui.cloud.sync.data.QuotaInfo;
import miui.cloud.sync.data.VipInfo;

import org.json.JSONObject;

import cloudinfo.CloudInfoClient;
import env.ServiceEnvironment;
import reflection.ReflectionUtils;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import request.CloudServerException;
import common.Logger;

/**
 * Static adapters that fetch account data through CloudInfoClient and copy it into the
 * miui.cloud.sync.data types. Server, authentication and access failures are logged and turned
 * into a null result instead of being thrown.
 */
public abstract class CloudServiceDepend {

    /**
     *  ms cloudservice call
     **/

    private static final String TAG = "CloudServiceDepend";

    public static FamilyInfo getFamilyInfo(Context context, String accountName) {
        // Runs before every client call, so callers do not have to set up ServiceEnvironment
        // themselves.
        ServiceEnvironment.init(context);
        try {
            miui.cloud.sync.FamilyInfo familyInfo = CloudInfoClient.getFamilyInfo(accountName);
            if (familyInfo == null) return null;
            return new FamilyInfo(familyInfo.role, familyInfo.status, familyInfo.memberCount);

        } catch (CloudServerException | AuthenticationFailureException | AccessDeniedException  ex) {
            Logger.error(TAG, ex);
            return null;
        }
    }

    public static VipInfo getVipInfo(Context context, String accountName, String locale) {
        ServiceEnvironment.init(context);
        try {
            miui.cloud.sync.VipInfo vipInfo = CloudInfoClient.getVipInfo(accountName, locale);
            if (vipInfo == null) return null;

            return new VipInfo(vipInfo.vipName, vipInfo.level, vipInfo.expireTime, vipInfo.autoRenew);

        } catch (CloudServerException | AuthenticationFailureException | AccessDeniedException ex) {
            Logger.error(TAG, ex);
            return null;
        }
    }

    public static MiCloudStatusInfo getMiCloudStatusInfo(Context context, String clientId,
                                             JSONObject mixedCoder, String serviceToken) {
        ServiceEnvironment.init(context);
        try {
            miui.cloud.sync.MiCloudStatusInfo statsInfo = CloudInfoClient.getMiCloudStatusInfo(clientId, mixedCoder, serviceToken);
            if (statsInfo == null) return null;

            // The quota object and the VIP flag are read by field name, so these strings must
            // match the field names of the source class.
            miui.cloud.sync.MiCloudStatusInfo.QuotaInfo msQuotaInfo =
                    (miui.cloud.sync.MiCloudStatusInfo.QuotaInfo) ReflectionUtils.getFieldValue(statsInfo, "mQuotaInfo");
            // If either field read yields null, the unboxing here or the getTotal() call below
            // throws NullPointerException. The catch then turns that into a null result.
            boolean vipEnable = (boolean)ReflectionUtils.getFieldValue(statsInfo, "mVipEnable");

            // Structure copy
            QuotaInfo quotaInfo = new QuotaInfo(msQuotaInfo.getTotal(), msQuotaInfo.getUsed(), msQuotaInfo.getWarn(),
                    msQuotaInfo.getYearlyPackageType(), msQuotaInfo.getYearlyPackageSize(),
                    msQuotaInfo.getYearlyPackageCreateTime(), msQuotaInfo.getYearlyPackageExpireTime());

            return new MiCloudStatusInfo(statsInfo.getUserId(), quotaInfo, vipEnable);

        } catch (CloudServerException | AuthenticationFailureException | AccessDeniedException | NullPointerException ex) {
            Logger.error(TAG, ex);
        }
        return null;
    }

}
