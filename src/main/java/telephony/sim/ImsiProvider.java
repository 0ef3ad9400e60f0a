/*
 * State checker that returns the IMSI of the SIM whose subscription id is given as a decimal
 * string in the first parameter.
 */
package telephony.sim;

import android.content.Context;
import android.text.TextUtils;

import checker.CheckException;
import checker.StateChecker;

public class ImsiProvider implements StateChecker {
    @Override
    public String check(Context context, String... params) throws CheckException {
        // A missing parameter, a non-numeric one such as "abc", or an empty IMSI each raise
        // CheckException.
        if (params == null || params.length == 0) {
            throw new CheckException("error params: need sub id");
        }
        int subId;
        try {
            subId = Integer.parseInt(params[0]);
        } catch (NumberFormatException e) {
            throw new CheckException(e);
        }

        String imsi = SubscriberIdUtil.getImsi(context, subId);
        if (TextUtils.isEmpty(imsi)) {
            throw new CheckException("get a invalid IMSI");
        }
        return imsi;
    }
}
