/*
 * Treats its first parameter as a subscription id and returns that subscription's ICCID. A missing
 * or non-numeric parameter, or an empty or null ICCID, becomes a CheckException. Any parameters
 * after the first are ignored.
 */
package app.telephony;

import android.content.Context;
import android.text.TextUtils;

import checker.CheckException;

public class IccidProvider implements checker.StateChecker {

    @Override
    public String check(Context context, String... params) throws CheckException {
        if (params == null || params.length == 0) {
            throw new CheckException("error params: need sub id");
        }
        int simId;
        try {
            // For example, "2" becomes subscription 2, while "abc" is rethrown as a CheckException
            // wrapping the NumberFormatException.
            simId = Integer.parseInt(params[0]);
        } catch (NumberFormatException e) {
            throw new CheckException(e);
        }
        String iccid = SimUtils.getIccidForSubId(context, simId);
        if (TextUtils.isEmpty(iccid)) {
            throw new CheckException("get a invalid ICCID");
        }
        return iccid;
    }
}
