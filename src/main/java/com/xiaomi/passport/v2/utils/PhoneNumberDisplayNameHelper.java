/*
 * Maps a mobile network code (MCC plus MNC) to a localized carrier name. The static table covers
 * 46000 to 46010 with three names, and any other code falls back to operator_other. The
 * subscription-id overload finds that subscription's SIM and passes its mccmnc to the string
 * overload.
 */
package com.xiaomi.passport.v2.utils;

import android.content.Context;

import com.xiaomi.passport.R;
import com.xiaomi.phonenum.bean.Sim;
import com.xiaomi.phonenum.phone.PhoneInfoManager;

import java.util.HashMap;
import java.util.Map;

// mccmnc 到运营商名称资源的映射
public class PhoneNumberDisplayNameHelper {
    private static final Map<String, Integer> mccmncOperatorName = new HashMap<>();

    static {
        mccmncOperatorName.put("46000", R.string.operator_mobile);
        mccmncOperatorName.put("46001", R.string.operator_unicom);
        mccmncOperatorName.put("46002", R.string.operator_mobile);
        mccmncOperatorName.put("46003", R.string.operator_telecom);
        mccmncOperatorName.put("46004", R.string.operator_mobile);
        mccmncOperatorName.put("46005", R.string.operator_telecom);
        mccmncOperatorName.put("46006", R.string.operator_unicom);
        mccmncOperatorName.put("46007", R.string.operator_mobile);
        mccmncOperatorName.put("46008", R.string.operator_mobile);
        mccmncOperatorName.put("46009", R.string.operator_unicom);
        mccmncOperatorName.put("46010", R.string.operator_telecom);
    }

    public static String getDisplayName(Context context, String mccmnc) {
        // HashMap.get(null) returns null, so a null code also ends in the fallback; for example
        // "46003" gives operator_telecom, "46011" gives operator_other.
        Integer name = mccmncOperatorName.get(mccmnc);
        if (name == null) {
            return context.getString(R.string.operator_other);
        }
        return context.getString(name);
    }

    public static String getDisplayName(Context context, int subscriptionId) {
        Sim sim = PhoneInfoManager.getDefaultPhoneUtil(context).getSimForSubId(subscriptionId);
        // With no SIM for the subscription, null is passed on and the result is the operator_other
        // name.
        return getDisplayName(context, sim == null ? null : sim.mccmnc);
    }
}
