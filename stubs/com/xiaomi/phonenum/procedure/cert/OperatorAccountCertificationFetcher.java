package com.xiaomi.phonenum.procedure.cert;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;

/**
 * Stand-in for the carrier one-tap certification, which asks the SIM's carrier, over its own
 * mobile network, to vouch for the number. No carrier network is reachable here, so every fetch
 * reports that the carrier gave no certification and the caller goes on to its next source.
 */
public class OperatorAccountCertificationFetcher implements IAccountCertificationFetcher {
    private final String sid;
    private final String packageName;

    public OperatorAccountCertificationFetcher(String sid, String packageName) {
        this.sid = sid;
        this.packageName = packageName;
    }

    @Override
    public AccountCertification fetch(Context context, int subId) throws AccountCertificationFetchException {
        throw new AccountCertificationFetchException("no carrier certification for subId=" + subId
                + " (sid=" + sid + ", package=" + packageName + ")");
    }
}
