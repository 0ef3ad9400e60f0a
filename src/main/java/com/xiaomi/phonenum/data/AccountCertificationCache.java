package com.xiaomi.phonenum.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Certifications fetched in this process, one per subscription id, until they are invalidated.
 */
public class AccountCertificationCache {
    private static final Map<Integer, AccountCertification> CACHE = new HashMap<>();

    public static synchronized AccountCertification get(int subId) {
        return CACHE.get(subId);
    }

    public static synchronized void put(AccountCertification certification) {
        if (certification != null) {
            CACHE.put(certification.subId, certification);
        }
    }

    /**
     * Drops the cached certification of that SIM if it is still the given one, so the next
     * request fetches a fresh token.
     */
    public static synchronized void remove(AccountCertification certification) {
        AccountCertification cached = CACHE.get(certification.subId);
        if (cached != null && android.text.TextUtils.equals(cached.activatorToken, certification.activatorToken)) {
            CACHE.remove(certification.subId);
        }
    }
}
