package com.xiaomi.phonenum.phone;

import android.content.Context;

/**
 * Hands out the PhoneUtil that the phone-number code reads the SIM slots through.
 */
public class PhoneInfoManager {

    public static PhoneUtil getDefaultPhoneUtil(Context context) {
        return PhoneInfo.get(context);
    }
}
