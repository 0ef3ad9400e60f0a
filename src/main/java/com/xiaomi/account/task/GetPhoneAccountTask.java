/*
 * Looks up, on a background thread, the registered account for each of the device's phone numbers
 * under a given service id. doInBackground fetches AccountCertification entries from the
 * phone-number manager, then calls XMPassport.queryPhoneUserInfo once per entry using its
 * activator token and hashed phone number. The callback sits in a ReferenceHolder so
 * cancelAndRelease can drop it, and onPostExecute delivers the array only if the callback is still
 * set. start builds the task and runs it on ExecutorUtil's executor.
 */
package com.xiaomi.account.task;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.xiaomi.account.data.PhoneAccount;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneNumException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.utils.ReferenceHolder;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberManagerFactory;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;

import java.io.IOException;

import miui.cloud.common.XLogger;

public class GetPhoneAccountTask extends AsyncTask<Void, Void, PhoneAccount[]> {
    private final Context mAppContext;
    private final ReferenceHolder<Callback> mCallbackRef;
    private final String sid;

    private GetPhoneAccountTask(@NonNull Context context, @NonNull String sid, @NonNull Callback callback) {
        mAppContext = context.getApplicationContext();
        this.sid = sid;
        mCallbackRef = new ReferenceHolder<>(callback);
    }

    @Override
    protected PhoneAccount[] doInBackground(Void... voids) {
        // International builds request source flag 1 only; other builds request flags 1 and 2.
        AccountPhoneNumberSourceFlag
                sourceFlag =
                MiuiBuild.IS_INTERNATIONAL_BUILD ?
                        AccountPhoneNumberSourceFlag.getFlag(1) :
                        AccountPhoneNumberSourceFlag.getFlag(1, 2);
        AccountCertification[] plainPhoneNumbers = AccountPhoneNumberManagerFactory.createProperManager(mAppContext)
                .getAccountCertifications(mAppContext, sid, sourceFlag);
        // The output has the same length and index order as the certifications. A slot stays null
        // where its certification is null or its query threw.
        PhoneAccount[] phoneAccounts = new PhoneAccount[plainPhoneNumbers.length];
        for (int i = 0; i < plainPhoneNumbers.length; i++) {
            if (plainPhoneNumbers[i] != null) {
                QueryPhoneInfoParams params = new QueryPhoneInfoParams.Builder().serviceId(sid)
                        .phoneHashActivatorToken(new ActivatorPhoneInfo.Builder()
                            .activatorToken(plainPhoneNumbers[i].activatorToken)
                            .phoneHash(plainPhoneNumbers[i].hashedPhoneNumber).build())
                        .build();

                // Each caught exception is logged and swallowed, so one failing number leaves only
                // its own slot null and the loop continues with the rest.
                try {
                    RegisterUserInfo info = XMPassport.queryPhoneUserInfo(params);
                    phoneAccounts[i] = new PhoneAccount(info, plainPhoneNumbers[i]);
                } catch (AccessDeniedException e) {
                    XLogger.loge(e);
                } catch (AuthenticationFailureException e) {
                    XLogger.loge(e);
                } catch (IOException e) {
                    XLogger.loge(e);
                } catch (InvalidResponseException e) {
                    XLogger.loge(e);
                } catch (InvalidVerifyCodeException e) {
                    XLogger.loge(e);
                } catch (InvalidPhoneNumException e) {
                    XLogger.loge(e);
                }
            }
        }
        return phoneAccounts;
    }

    /**
     * Clearing the reference first stops the task from keeping the caller reachable. cancel(true)
     * may interrupt the work, and a cancelled AsyncTask runs onCancelled instead of onPostExecute.
     */
    public void cancelAndRelease() {
        mCallbackRef.set(null);
        cancel(true);
    }

    @Override
    protected void onPostExecute(PhoneAccount[] phoneAccounts) {
        // Null after cancelAndRelease, in which case the result is discarded.
        Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.onResult(phoneAccounts);
        }
    }

    public static GetPhoneAccountTask start(@NonNull Context context,
                                            @NonNull String sid,
                                            @NonNull Callback callback) {
        GetPhoneAccountTask task = new GetPhoneAccountTask(context, sid, callback);
        task.executeOnExecutor(ExecutorUtil.getExecutor());
        return task;
    }

    public interface Callback {
        void onResult(PhoneAccount[] phoneAccounts);
    }
}
