/*
 * Phone helpers: one checks whether SIM slot 0 or 1 holds a subscription that SimCarrierUtils does
 * not exclude, the other checks whether two international numbers agree digit by digit from the
 * end.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.text.TextUtils;

import account.risk.SimCarrierUtils;

import com.xiaomi.phonenum.phone.PhoneInfo;

public abstract class PhoneUtils {

    public static boolean hasActiveSimCard(Context context) {
        PhoneInfo phoneInfo = PhoneInfo.get(context);
        // Only slots 0 and 1 are checked; the first usable subscription returns true.
        for (int slot = 0; slot < 2; slot++) {
            int subId = phoneInfo.getSubIdForSlotId(slot);
            //valid subId is not -1
            if (subId != -1 && !SimCarrierUtils.isExcludedSubId(context, subId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty number on either side counts as no conflict. Pairs in which either character is not
     * a digit are skipped. Example: "+86 138" against "138" compares 8/8, 3/3 and 1/1 and returns
     * true; "…139" against "…138" returns false.
     */
    public static boolean noConflictingTrailingDigits(String phoneIntl1, String phoneIntl2) {
        if (TextUtils.isEmpty(phoneIntl1)) {
            return true;
        }
        if (TextUtils.isEmpty(phoneIntl2)) {
            return true;
        }

        int l1 = phoneIntl1.length();
        int l2 = phoneIntl2.length();
        boolean noConflict = true;

        // compare both numbers from their ends; only digit pairs can conflict
        for (int i = Math.min(l1, l2); i > 0; i--) {
            char c1 = phoneIntl1.charAt(--l1);
            char c2 = phoneIntl2.charAt(--l2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                if (c1 != c2) {
                    noConflict = false;
                    break;
                }
            }
        }

        return noConflict;
    }
}
