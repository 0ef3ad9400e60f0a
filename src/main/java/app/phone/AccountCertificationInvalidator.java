/*
 * Runs certification invalidation off the calling thread: invalidate logs, then starts an
 * AsyncTask on the ExecutorUtil executor whose background step asks the manager that the factory
 * picks for this context to invalidate the given certification, then logs completion.
 */
package app.phone;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;

import common.Logger;

public abstract class AccountCertificationInvalidator {
    public static void invalidate(final Context context, final String subId, final AccountCertification certification) {
        Logger.info("AccountCertificationInvalidator", "invalidate account cert");
        // invalidate returns as soon as the task is queued, so callers get no completion signal
        // and no error back.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                AccountPhoneNumberManagerFactory.createProperManager(context).invalidateAccountCertification(context, subId, certification);
                Logger.info("AccountCertificationInvalidator", "invalidate account cert complete");
                return null;
            }
        }.executeOnExecutor(ExecutorUtil.getExecutor());
    }
}
