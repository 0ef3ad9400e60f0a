/*
 * Builds a typed SIM identifier for a subscription or slot id by asking the telephony manager for
 * the phone type. Type 2 reads the serial (ICCID), and type 1 reads the subscriber id (IMSI). The
 * result is kept as a TypedSimId and exposed as the plain "type,value" string, which the
 * subscription path can also hash. Any other phone type, or an empty id, yields null. parse
 * reverses the plain format and falls back to TYPE_UNKNOWN.
 */
package com.xiaomi.account;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.utils.CloudCoder;

import miui.telephony.TelephonyManager;

/**
 * 获取双卡双待的sim id
 */
public class SimHelper {

    private static String TAG = "SimHelper";


    /**
     * 获取 sim id 的 hash 值
     *
     * @param subId sub id
     * @return iccid 或 imsi 的 hash 值
     */
    public static String getHashedSimIdForSubId(int subId) {
        // Ids of zero or below return null without calling the telephony manager.
        if (subId > 0) {
            String simId = getSimIdForSubId(subId);
            if (TextUtils.isEmpty(simId)) {
                return null;
            } else {
                // 对 sim id 进行 hash
                return CloudCoder.hashDeviceInfo(simId);
            }
        }
        return null;
    }

    /**
     * 根据 subscription id 获取 sim id
     */
    public static String getSimIdForSubId(int subId) {
        TelephonyManager phoneManager = TelephonyManager.getDefault();
        TypedSimId sim = getSimIdByPhoneTypeForSubId(phoneManager, subId);
        if (sim != null) {
            return sim.toPlain();
        }
        return null;
    }

    /**
     * 根据 Subscription Id 获取 sim id。CDMA 卡获取 iccid
     *
     * @param phoneManager telephony manager
     * @param subId        subscription id
     */
    private static TypedSimId getSimIdByPhoneTypeForSubId(TelephonyManager phoneManager, int subId) {
        int phoneType = phoneManager.getPhoneTypeForSubscription(subId);
        Log.v(TAG, "phone type: " + phoneType);
        // Phone types other than 1 and 2 fall through to null, as does an empty id from either
        // branch.
        if (phoneType == 2) {
            // CDMA: iccid
            String iccid = phoneManager.getSimSerialNumberForSubscription(subId);
            if (!TextUtils.isEmpty(iccid)) {
                return new TypedSimId(TypedSimId.TYPE_ICCID, iccid);
            }
        } else if (phoneType == 1) {
            // GSM: imsi
            String simId = phoneManager.getSubscriberIdForSubscription(subId);
            if (!TextUtils.isEmpty(simId)) {
                return new TypedSimId(TypedSimId.TYPE_IMSI, simId);
            }
        }
        return null;
    }

    /**
     * 根据 slot id 获取 sim id
     */
    public static String getSimIdForSlotId(int slotId) {
        TelephonyManager phoneManager = TelephonyManager.getDefault();
        TypedSimId sim = getSimIdByPhoneTypeForSlotId(phoneManager, slotId);
        if (sim != null) {
            return sim.toPlain();
        }
        return null;
    }

    /**
     * 根据 slot id 获取 sim id。CDMA 卡获取 iccid
     *
     * @param phoneManager telephony manager
     * @param slotId       slot id
     */
    private static TypedSimId getSimIdByPhoneTypeForSlotId(TelephonyManager phoneManager, int slotId) {
        @SuppressWarnings("deprecation")
        int phoneType = phoneManager.getPhoneTypeForSlot(slotId);
        Log.v(TAG, "phone type: " + phoneType);
        if (phoneType == 2) {
            // CDMA: iccid
            String iccid = phoneManager.getSimSerialNumberForSlot(slotId);
            if (!TextUtils.isEmpty(iccid)) {
                return new TypedSimId(TypedSimId.TYPE_ICCID, iccid);
            }
        } else if (phoneType == 1) {
            // GSM: imsi
            String simId = phoneManager.getSubscriberIdForSlot(slotId);
            if (!TextUtils.isEmpty(simId)) {
                return new TypedSimId(TypedSimId.TYPE_IMSI, simId);
            }
        }
        return null;
    }

    /**
     * sim id 和 type 的数据类
     */
    static final class TypedSimId {
        public static final int TYPE_UNKNOWN = 0;
        // iccid
        public static final int TYPE_ICCID = 1;
        // imsi
        public static final int TYPE_IMSI = 2;

        private static final String SP = ",";

        public final int type;
        public final String value;

        TypedSimId(int type, String value) {
            this.type = type;
            this.value = value;
        }

        /**
         * Example: type 1 with value "abc" gives "1,abc".
         */
        public String toPlain() {
            return new StringBuilder().append(type).append(SP)
                    .append(value).toString();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass rather than instanceof, so only exact TypedSimId instances can be
            // equal.
            if (o == null || getClass() != o.getClass()) return false;

            TypedSimId typedSimId = (TypedSimId) o;

            if (type != typedSimId.type) return false;
            return value != null ? value.equals(typedSimId.value) : typedSimId.value == null;

        }

        @Override
        public int hashCode() {
            int result = type;
            // Combines the same two fields that equals compares, so equal objects hash alike.
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return toPlain();
        }

        static TypedSimId parse(String src) {
            // Example: "1,abc" parses to type 1 and value "abc". "abc" and "1,a,b" both give
            // TYPE_UNKNOWN with the whole input as the value. "1," also gives UNKNOWN, because
            // split drops the trailing empty part. "-1,x" gives UNKNOWN too, since the minus sign
            // is not a digit.
            String[] pair = src.split(SP);
            if (pair.length == 2 && TextUtils.isDigitsOnly(pair[0])) {
                return new TypedSimId(Integer.parseInt(pair[0]), pair[1]);
            } else {
                // 无法按 "type,value" 解析时为 TYPE_UNKNOWN
                return new TypedSimId(TYPE_UNKNOWN, src);
            }
        }
    }
}
