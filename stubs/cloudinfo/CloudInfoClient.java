/*
 * Stand-in for the cloud service SDK's cloudinfo.CloudInfoClient (a system cloud service, not
 * rebuilt). There is no cloud service on this machine: an account has no family, no VIP plan and
 * no cloud storage status, so every query answers null.
 */
package cloudinfo;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;

import org.json.JSONObject;

import miui.cloud.sync.FamilyInfo;
import miui.cloud.sync.MiCloudStatusInfo;
import miui.cloud.sync.VipInfo;
import request.CloudServerException;

public class CloudInfoClient {
    public static FamilyInfo getFamilyInfo(String accountName)
            throws CloudServerException, AuthenticationFailureException, AccessDeniedException {
        return null;
    }

    public static VipInfo getVipInfo(String accountName, String locale)
            throws CloudServerException, AuthenticationFailureException, AccessDeniedException {
        return null;
    }

    public static MiCloudStatusInfo getMiCloudStatusInfo(String clientId, JSONObject mixedCoder, String serviceToken)
            throws CloudServerException, AuthenticationFailureException, AccessDeniedException {
        return null;
    }
}
