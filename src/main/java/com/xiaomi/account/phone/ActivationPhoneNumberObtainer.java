/*
 * Adapts the activation-based phone number lookup to the IPhoneNumberObtainer interface,
 * rewrapping its exception.
 */
package com.xiaomi.account.phone;

import android.content.Context;

import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.phone.IPhoneNumberObtainer;
import com.xiaomi.phonenum.procedure.phone.PhoneNumberObtainException;

public class ActivationPhoneNumberObtainer implements IPhoneNumberObtainer {

  private static final String TAG = "ActivationPhoneNumberObtainer";

  @Override
  public PlainPhoneNumber obtain(Context context, int subId) throws PhoneNumberObtainException {
      try {
          ActivationSimPhoneNumberGetter.ActivationSimPhoneNumber result =
                  ActivationSimPhoneNumberGetter.syncGet(context, subId);
          // Only the subId and plain number are kept; the hashed SIM id from the lookup is
          // dropped.
          return new PlainPhoneNumber(result.subId, result.plainPhoneNumber);
      } catch (ActivationSimPhoneNumberGetter.ActivationSimPhoneNumberGetException e) {
          throw new PhoneNumberObtainException(e);
      }
  }
}
