package com.xiaomi.phonenum.procedure.cert;

import android.content.Context;

import com.xiaomi.phonenum.data.AccountCertification;

/**
 * One way of getting an account certification for the SIM with the given subscription id.
 */
public interface IAccountCertificationFetcher {

    AccountCertification fetch(Context context, int subId) throws AccountCertificationFetchException;
}
