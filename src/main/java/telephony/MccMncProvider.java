/*
 * Returns the network MCC and MNC of a subscription whose id is passed as the first string
 * parameter; any further parameters are ignored. A missing parameter, a non-numeric id such as
 * "abc", or an empty result each end in a CheckException instead of a value.
 */
package telephony;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.phonenum.phone.PhoneInfo;

import checker.CheckException;
import checker.StateChecker;

public class MccMncProvider implements StateChecker {

    @Override
    public String check(Context context, String... params) throws CheckException {
        if (params == null || params.length == 0) {
            throw new CheckException("error params: need sub id");
        } else {
            int subId;
            try {
                subId = Integer.parseInt(params[0]);
            } catch (NumberFormatException e) {
                throw new CheckException(e);
            }

            // The value returned is the network operator's MCC and MNC for the subscription.
            String networkMCCMNC = PhoneInfo.get(context).getNetworkMccMncForSubId(subId);
            if (TextUtils.isEmpty(networkMCCMNC)) {
                throw new CheckException("get a invalid networkMCCMNC");
            } else {
                return networkMCCMNC;
            }
        }
    }
}
