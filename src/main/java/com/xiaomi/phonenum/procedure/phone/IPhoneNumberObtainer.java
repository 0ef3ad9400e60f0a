package com.xiaomi.phonenum.procedure.phone;

import android.content.Context;

import com.xiaomi.phonenum.data.PlainPhoneNumber;

/**
 * One way of reading the phone number of the SIM with the given subscription id.
 */
public interface IPhoneNumberObtainer {

    PlainPhoneNumber obtain(Context context, int subId) throws PhoneNumberObtainException;
}
