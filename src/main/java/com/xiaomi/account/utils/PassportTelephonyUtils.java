/*
 * SIM and cell-network lookups keyed by slot id or subscription id. Slot-based methods first map
 * the slot to a subscription id through the default PhoneUtil, then query by that id. Network
 * registration is judged only by whether the MCC+MNC string for the slot's subscription is
 * non-blank.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

import miui.telephony.SubscriptionManager;

public class PassportTelephonyUtils {
    private static final String TAG = "PassportTelephonyUtils";

    private PassportTelephonyUtils() {
    }

    private static String getNetworkOperatorBySubId(Context context, int subId) {
        return PhoneInfoManager.getDefaultPhoneUtil(context).getNetworkMccMncForSubId(subId);
    }

    /**
     * 根据slotId来查询对应的SIM卡对应的网络信息.
     * <p>
     * 判断条件 MCC+MNC 来判断对应sim卡有否有网络.
     *
     * @param context context
     * @return 当前是否有网络
     */
    public static boolean isCellNetworkRegisteredBySlotId(Context context, int slotId) {
        String mccMnc = getNetworkOperatorBySlotId(context, slotId);
        // A null, empty or whitespace-only MCC+MNC counts as not registered and is logged with the
        // slot id.
        boolean res = mccMnc != null && !TextUtils.isEmpty(mccMnc.trim());
        if (!res) {
            AccountLog.w(TAG, "no network mccmnc, slotId=" + slotId);
        }
        return res;
    }

    private static String getNetworkOperatorBySlotId(Context context, int slotId) {
        // The subscription id is passed on here without checking it against
        // INVALID_SUBSCRIPTION_ID.
        return getNetworkOperatorBySubId(context, PhoneInfoManager.getDefaultPhoneUtil(context).getSubIdForSlotId(slotId));
    }

    public static Sim getSimInfoBySubId(Context context, int subId) {
        return PhoneInfoManager.getDefaultPhoneUtil(context).getSimForSubId(subId);
    }

    public static Sim getSimInfoBySlotId(Context context, int slotId) {
        PhoneUtil phoneUtil = PhoneInfoManager.getDefaultPhoneUtil(context);
        int subId = phoneUtil.getSubIdForSlotId(slotId);
        // When the slot has no valid subscription id, null is returned without querying SIM info.
        if (SubscriptionManager.INVALID_SUBSCRIPTION_ID != subId) {
            return phoneUtil.getSimForSubId(subId);
        }
        return null;
    }

    public static boolean hasTelephonyFeature(Context context) {
        // Reports whether the device declares telephony hardware, whether or not a SIM is present.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
