package com.xiaomi.phonenum.procedure.cert;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.AccountCertificationCache;
import com.xiaomi.phonenum.phone.PhoneInfoManager;
import com.xiaomi.phonenum.phone.PhoneUtil;

/**
 * Gets one certification per SIM slot: a cached one if there is, else the first fetcher that
 * succeeds, whose result is then cached. A slot without a SIM or a certification stays null.
 */
public class AccountCertificationFetchHelper {

    public static AccountCertification[] getAccountCertifications(Context context, IAccountCertificationFetcher[] fetchers) {
        PhoneUtil phoneUtil = PhoneInfoManager.getDefaultPhoneUtil(context);
        AccountCertification[] result = new AccountCertification[phoneUtil.getPhoneCount()];
        for (int slot = 0; slot < result.length; slot++) {
            int subId = phoneUtil.getSubIdForSlotId(slot);
            if (subId == -1) {
                continue;
            }
            result[slot] = AccountCertificationCache.get(subId);
            for (int i = 0; result[slot] == null && i < fetchers.length; i++) {
                try {
                    result[slot] = fetchers[i].fetch(context, subId);
                } catch (AccountCertificationFetchException e) {
                    continue;
                }
                AccountCertificationCache.put(result[slot]);
            }
        }
        return result;
    }
}
