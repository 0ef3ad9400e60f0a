/*
 * Provides the fallback status table and the localized text for each status code.
 */
package app.member;

import android.content.Context;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

import app.res.AuthMessages;

import java.util.Map;

public abstract class MemberStatusDefaults {
    /**
     * Replaces the map's contents with codes 1 to 4, each shown with expired -1 and
     * expiredInterval 0; only code 2 sets showReminder, and code 4 has reminderInterval 0 instead
     * of 7.
     */
    public static void populateDefaults(Map statuses) {
        statuses.clear();
        MemberStatus memberStatus1 = new MemberStatus(1, describeStatus(1), true, false, 7, -1, 0);
        MemberStatus memberStatus2 = new MemberStatus(2, describeStatus(2), true, true, 7, -1, 0);
        MemberStatus memberStatus3 = new MemberStatus(3, describeStatus(3), true, false, 7, -1, 0);
        MemberStatus memberStatus4 = new MemberStatus(4, describeStatus(4), true, false, 0, -1, 0);
        statuses.put(Integer.valueOf(memberStatus1.getStatus()), memberStatus1);
        statuses.put(Integer.valueOf(memberStatus2.getStatus()), memberStatus2);
        statuses.put(Integer.valueOf(memberStatus3.getStatus()), memberStatus3);
        statuses.put(Integer.valueOf(memberStatus4.getStatus()), memberStatus4);
    }

    /**
     * Reads strings through the account SDK's application context; codes other than 1, 2 and 3
     * give an empty string, so default status 4 has no text.
     */
    public static String describeStatus(int status) {
        Context context = AccountSdkConfig.getApplicationContext();
        if (status == 1) {
            return context.getString(AuthMessages.statusOneDescription);
        }
        if (status == 2) {
            return context.getString(AuthMessages.statusTwoDescription);
        }
        if (status != 3) {
            return "";
        }
        return context.getString(AuthMessages.statusThreeDescription);
    }
}
