/*
 * A StateChecker that reads the first argument as a subscription id and returns that line's phone
 * number. It throws CheckException when the argument is missing or not an integer, or when the
 * number is empty.
 */
package telephony.line;

import android.content.Context;
import android.text.TextUtils;

import checker.CheckException;
import checker.StateChecker;

public class LineNumberProvider implements StateChecker {
    @Override
    public String check(Context context, String... value) throws CheckException {
        int id;
        if (value == null || value.length == 0) {
            throw new CheckException("error params: need sub id");
        }
        try {
            // Only value[0] is used: "1" gives 1, while "abc" throws NumberFormatException, which
            // is wrapped in CheckException.
            id = Integer.parseInt(value[0]);
        } catch (NumberFormatException e) {
            throw new CheckException(e);
        }
        String lineNumber = SubscriptionLineNumber.getLineNumber(context, id);
        // isEmpty covers both null and "".
        if (TextUtils.isEmpty(lineNumber)) {
            throw new CheckException("get a invalid line1Number");
        }
        return lineNumber;
    }
}
