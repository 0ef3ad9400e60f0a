/*
 * Collects the activation phone numbers of the SIM slots on a background thread and hands them to
 * an optional callback on the main thread. doInBackground asks the activation manager once per
 * slot, waits for each result, and keeps only numbers from slots whose bundle reports an inserted
 * SIM. onPostExecute then passes the list to the runnable set through the Builder. Instances are
 * created only through Builder, which keeps the application context.
 */
package com.xiaomi.account.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateException;
import com.xiaomi.accountsdk.activate.OperationCancelledException;
import com.xiaomi.accountsdk.utils.AccountLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import miui.telephony.CloudTelephonyManager;

public class GetActivatePhoneTask extends AsyncTask<Void, Void, List<String>> {
    private static final String TAG = "GetActivatePhoneTask";
    private final Context mContext;
    private final OnPostExecuteRunnable mOnPostExecuteRunnable;

    private GetActivatePhoneTask(Builder builder) {
        mContext = builder.mContext;
        mOnPostExecuteRunnable = builder.mOnPostExecuteRunnable;
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
        final List<String> activatedPhones = new ArrayList<String>();

        // The slot count is re-read on every pass. Each slot is handled on its own: a null future,
        // a null bundle, a missing SIM, an empty number or a thrown exception skips only that
        // slot. With two slots, where slot 0 reports a number and slot 1 has no SIM, the result
        // holds one number.
        for (int i = 0; i < CloudTelephonyManager.getMultiSimCount(); i++) {
            final ActivateManager.ActivateFuture activateManagerFuture
                    = ActivateManager.getInstance(mContext).fetchActivateInfo(i);
            if (activateManagerFuture == null) {
                AccountLog.i(TAG, "getPhoneNumber: Null ActivateManagerFuture.");
                continue;
            }

            try {
                Bundle bundle = (Bundle) activateManagerFuture.getResult();

                if (bundle == null) {
                    AccountLog.e(TAG, "getPhoneNumber: Null ActivateManagerFuture bundle.");
                    continue;
                }

                final boolean isSimInserted = bundle.getBoolean("sim_inserted");
                if (!isSimInserted) {
                    AccountLog.e(TAG, "getPhoneNumber: SIM not inserted");
                    continue;
                }

                final String phoneNum = bundle.getString("activate_phone");
                if (!TextUtils.isEmpty(phoneNum)) {
                    activatedPhones.add(phoneNum);
                }
            } catch (IOException e) {
                AccountLog.e(TAG, "getPhoneNumber: ", e);
            } catch (OperationCancelledException e) {
                AccountLog.e(TAG, "getPhoneNumber: ", e);
            } catch (ActivateException e) {
                AccountLog.e(TAG, "getPhoneNumber: ", e);
            }
        }

        // Never null; the list is empty when no slot yields a number.
        return activatedPhones;
    }

    @Override
    protected void onPostExecute(List<String> phoneNums) {
        super.onPostExecute(phoneNums);

        // Without a runnable the result is discarded.
        if (mOnPostExecuteRunnable != null) {
            mOnPostExecuteRunnable.run(phoneNums);
        }
    }

    public interface OnPostExecuteRunnable {
        void run(List<String> phoneNumbers);
    }

    public static class Builder {
        private Context mContext;
        private OnPostExecuteRunnable mOnPostExecuteRunnable;

        public Builder(Context context) {
            // Keeps the application context rather than the passed one, so the task does not hold
            // on to an Activity; context must not be null here.
            mContext = context.getApplicationContext();
        }

        public Builder setOnPostExecuteRunnable(OnPostExecuteRunnable onPostExecuteRunnable) {
            mOnPostExecuteRunnable = onPostExecuteRunnable;
            return this;
        }

        public GetActivatePhoneTask build() {
            return new GetActivatePhoneTask(this);
        }
    }
}
