/*
 * Asks a phone-number manager, chosen for the given context, to invalidate one account's stored
 * certification in the background, logging before and after.
 */
package com.xiaomi.account.phone;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;

import miui.cloud.common.XLogger;

public class AccountCertificationInvalidator {

    public static void invalidate(
            final Context context,
            final String accountName,
            final AccountCertification accountCertification) {
        XLogger.logi("invalidate account cert");
        // The method returns at once with no result or callback, and the work runs on the executor
        // from ExecutorUtil, so callers on the main thread are not held up.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AccountPhoneNumberManagerFactory.createProperManager(
                        context
                ).invalidateAccountCertification(context, accountName, accountCertification);
                XLogger.logi("invalidate account cert complete");
                return null;
            }
        }.executeOnExecutor(ExecutorUtil.getExecutor());
    }
}
