/*
 * Implements StateChecker.check: the first parameter is parsed as a slot index,
 * SubIdUtils.getSubIdBySlot resolves it, and the subscription id comes back as a decimal string.
 * Later parameters are ignored; a missing or non-numeric index, or the -1 not-found result, ends
 * in CheckException.
 */
package app.subid;

import android.content.Context;

import checker.CheckException;
import checker.StateChecker;

public class SubIdParamHandler implements StateChecker {
    @Override
    public String check(Context context, String... params) throws CheckException {

        if (params == null || params.length == 0) {
            throw new CheckException("error params: need slot index");
        }

        int slotIndex;
        try {
            slotIndex = Integer.parseInt(params[0]);
        } catch (NumberFormatException e) {
            throw new CheckException(e);
        }

        int subId = SubIdUtils.getSubIdBySlot(context, slotIndex);

        if (subId == -1) {
            throw new CheckException("get a invalid sub id");
        }

        return String.valueOf(subId);
    }
}
