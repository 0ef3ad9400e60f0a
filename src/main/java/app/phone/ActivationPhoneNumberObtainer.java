/*
 * Supplies the phone number for a subscription from SIM activation data: obtain delegates to
 * ActivationSimHelper, which checks the slot, hashed SIM id and number, and wraps the number with
 * its subId in a PlainPhoneNumber; helper failures become PhoneNumberObtainException.
 */
package app.phone;

import android.content.Context;

import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.phone.IPhoneNumberObtainer;
import com.xiaomi.phonenum.procedure.phone.PhoneNumberObtainException;

public class ActivationPhoneNumberObtainer implements IPhoneNumberObtainer {
    @Override
    public PlainPhoneNumber obtain(Context context, int subId) throws PhoneNumberObtainException {
        try {
            // 查找subId对应的激活sim卡信息，失败时抛出异常。
            ActivationSimHelper.ActivationSimInfo activationSimInfo = ActivationSimHelper.getActivationSimInfo(context, subId);
            return new PlainPhoneNumber(activationSimInfo.subId, activationSimInfo.phoneNumber);
        } catch (ActivationSimHelper.ActivationSimException e) {
            throw new PhoneNumberObtainException(e);
        }
    }
}
