/*
 * Looks up the line-1 phone number for a subscription id through TelephonyInfo, passing the id as
 * a string.
 */
package passport.login;

import android.content.Context;

import telephony.TelephonyField;
import telephony.TelephonyInfo;

public abstract class PhoneNumbers {

    public static String getLine1Number(Context context, int i) {
        return TelephonyInfo.get(context, TelephonyField.LINE_1_NUMBER,
                String.valueOf(i));
    }
}
