package com.xiaomi.phonenum.procedure.phone;

import android.content.Context;

import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

/**
 * Reads one number per SIM slot. The obtainers are tried in order and the first that succeeds
 * wins; a slot without a SIM or without any number stays null.
 */
public class PhoneNumberObtainHelper {

    public static PlainPhoneNumber[] getPlainPhoneNumbers(Context context, IPhoneNumberObtainer[] obtainers) {
        PhoneUtil phoneUtil = PhoneInfoManager.getDefaultPhoneUtil(context);
        PlainPhoneNumber[] result = new PlainPhoneNumber[phoneUtil.getPhoneCount()];
        for (int slot = 0; slot < result.length; slot++) {
            int subId = phoneUtil.getSubIdForSlotId(slot);
            if (subId == -1) {
                continue;
            }
            for (IPhoneNumberObtainer obtainer : obtainers) {
                try {
                    result[slot] = obtainer.obtain(context, subId);
                } catch (PhoneNumberObtainException e) {
                    continue;
                }
                if (result[slot] != null) {
                    break;
                }
            }
        }
        return result;
    }
}
