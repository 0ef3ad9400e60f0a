/*
 * Fetches the device's plain phone numbers for a service id on a background thread and passes the
 * array to a callback. International builds use source flag 1, and other builds use flags 1 and 4.
 * The callback is held in a ReferenceHolder that cancelAndRelease clears before cancelling, so a
 * released task delivers nothing. start runs the task on ExecutorUtil's executor.
 */
package com.xiaomi.account.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.utils.ReferenceHolder;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

public class GetPhoneNumberTask extends AsyncTask<Void, Void, PlainPhoneNumber[]> {
    private final Context mContext;
    private final ReferenceHolder<Callback> mCallbackRef;
    private final String mSid;

    private GetPhoneNumberTask(Context context, String sid, Callback callback) {
        mContext = context.getApplicationContext();
        mSid = sid;
        mCallbackRef = new ReferenceHolder<>(callback);
    }

    @Override
    protected PlainPhoneNumber[] doInBackground(Void... voids) {
        AccountPhoneNumberSourceFlag sourceFlag = MiuiBuild.IS_INTERNATIONAL_BUILD ?
                AccountPhoneNumberSourceFlag.getFlag(1) :
                AccountPhoneNumberSourceFlag.getFlag(1, 4);
        // The manager's array is returned unchanged and reaches the callback as is.
        return AccountPhoneNumberManagerFactory.createProperManager(mContext).getPlainPhoneNumbers
                (mContext, mSid, sourceFlag);
    }

    @Override
    protected void onPostExecute(PlainPhoneNumber[] result) {
        Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public void cancelAndRelease() {
        mCallbackRef.set(null);
        cancel(true);
    }

    public static GetPhoneNumberTask start(@NonNull Context context,
                                           @NonNull String sid,
                                           @NonNull Callback callback) {
        GetPhoneNumberTask task = new GetPhoneNumberTask(context, sid, callback);
        task.executeOnExecutor(ExecutorUtil.getExecutor());
        return task;
    }

    public interface Callback {
        void onResult(PlainPhoneNumber[] phoneNumbers);
    }
}
