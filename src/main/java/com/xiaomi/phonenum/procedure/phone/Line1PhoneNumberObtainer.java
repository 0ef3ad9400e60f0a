package com.xiaomi.phonenum.procedure.phone;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.xiaomi.phonenum.data.PlainPhoneNumber;

/**
 * Reads the number that the SIM itself stores as its line 1 number.
 */
public class Line1PhoneNumberObtainer implements IPhoneNumberObtainer {

    @Override
    public PlainPhoneNumber obtain(Context context, int subId) throws PhoneNumberObtainException {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String number;
        try {
            number = manager.createForSubscriptionId(subId).getLine1Number();
        } catch (SecurityException e) {
            throw new PhoneNumberObtainException(e);
        }
        if (TextUtils.isEmpty(number)) {
            throw new PhoneNumberObtainException(new IllegalStateException("no line1 number for subId=" + subId));
        }
        return new PlainPhoneNumber(subId, number);
    }
}
