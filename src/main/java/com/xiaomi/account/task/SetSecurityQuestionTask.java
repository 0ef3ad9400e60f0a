/*
 * Uploads a list of security questions and answers for the Xiaomi account on the device in the
 * background, then shows a toast and tells a listener on success. doInBackground finds the
 * passport info and the account, reads the identity auth token from AccountManager user data, and
 * calls XMPassport.setSecurityQuestions up to twice, refreshing the auth token after an
 * authentication failure. The integer it returns is wrapped in an AsyncTaskResult on the main
 * thread, which picks the toast text and decides whether onSuccess fires.
 */
package com.xiaomi.account.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.data.AsyncTaskResult;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.SecurityQuestion;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.utils.AccountHelper;

import java.io.IOException;
import java.util.List;

public class SetSecurityQuestionTask extends AsyncTask<Void, Void, Integer> {

    private final String TAG = "SetSecurityQuestionTask";
    private Listener mListener;
    private List<SecurityQuestion> mQuestionAndAnswer;
    private Context context;

    public SetSecurityQuestionTask(Context context, List<SecurityQuestion> securityQuestion, Listener listener) {
        // Keeping the application context instead of the caller's keeps a finished Activity from
        // being held by the task; a null context stays null and makes doInBackground return 5 at
        // once.
        this.context = context == null ? null : context.getApplicationContext();
        this.mQuestionAndAnswer = securityQuestion;
        this.mListener = listener;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // Result codes are interpreted by AsyncTaskResult:
        // 0 success, 1 auth failure, 2 network, 3 server, 4 access denied, 5 arguments
        if (context == null) {
            AccountLog.w(TAG, "context is null");
            return 5;
        }

        // Starting at 5 means the early returns for missing passport info or a missing account
        // report an argument error.
        int result = 5;

        final XMPassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passportInfo");
            return result;
        }

        Account account = AccountHelper.getXiaomiAccount(context);
        if (account == null) {
            AccountLog.w(TAG, "account not exist");
            return result;
        }
        // The token is read once, before the loop, so both attempts pass the same string.
        String iAuthStr = AccountManager.get(context).getUserData(account,
                "identity_auth_token");

        // Retry once after refreshing the auth token on authentication failure
        for (int i = 0; i < 2; i++) {
            try {
                XMPassport.setSecurityQuestions(passportInfo, mQuestionAndAnswer, iAuthStr);
                result = 0;
                break;
            } catch (IOException e) {
                result = 2;
                AccountLog.e(TAG, "UploadUserInfoTask error", e);
                break;
            } catch (AuthenticationFailureException e) {
                // This branch alone does not break, so the loop runs again: a failure then a
                // success ends at 0, while two failures leave 1.
                result = 1;
                AccountLog.e(TAG, "UploadUserInfoTask error", e);
                passportInfo.refreshAuthToken(context);
            } catch (AccessDeniedException e) {
                result = 4;
                AccountLog.e(TAG, "UploadUserInfoTask error", e);
                break;
            } catch (InvalidResponseException e) {
                result = 3;
                AccountLog.e(TAG, "UploadUserInfoTask error", e);
                break;
            } catch (CipherException e) {
                result = 3;
                AccountLog.e(TAG, "UploadUserInfoTask error", e);
                break;
            } catch (InvalidParameterException e) {
                result = 5;
                AccountLog.e(TAG, "UploadUserInfoTask error", e);
                break;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        AsyncTaskResult taskResult = new AsyncTaskResult(result);
        // The listener is only told about success; on failure the user sees only the toast.
        if (taskResult.hasException()) {
            Toast.makeText(context, taskResult.getExceptionReason(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, R.string.success, Toast.LENGTH_LONG).show();
            if (mListener != null) {
                mListener.onSuccess();
            }
        }
    }

    /**
     * Called on the main thread after the success toast is shown.
     */
    public interface Listener {
        void onSuccess();
    }
}
