/*
 * Runs a caller-supplied user-info update against the "passportapi" service in the background
 * while a progress dialog is shown, with Builder gathering the activity, the update callback and a
 * success callback. onPreExecute shows the dialog, and dismissing it cancels the task.
 * doInBackground builds the passport info and runs the callback up to twice, refreshing the auth
 * token after an authentication failure. onPostExecute or onCancelled then closes the dialog. The
 * result code is wrapped in an AsyncTaskResult, which either picks an error toast or runs the
 * success callback, and only while the activity is not finishing.
 */
package com.xiaomi.account.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.account.R;
import com.xiaomi.account.data.AsyncTaskResult;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import java.io.IOException;

import androidx.fragment.app.FragmentActivity;

public class SetUserInfoTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "SetUserInfoTask";

    private final Activity mActivity;
    private SimpleDialogFragment mProgressDialog;
    private final SetUserInfoRunnable mSetInfoRunnable;
    private final Runnable mSetProcessUserInfoSuccessRunnable;

    /**
     * Private, so instances come only from Builder.build; either callback may be null.
     */
    private SetUserInfoTask(Activity activity, SetUserInfoRunnable setPiRunnable,
                            Runnable setPiSuccessRunnable) {
        mActivity = activity;
        mSetInfoRunnable = setPiRunnable;
        mSetProcessUserInfoSuccessRunnable = setPiSuccessRunnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Dialog type 2 is the progress dialog
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(mActivity.getString(R.string.passport_setting))
                .create();
        // Any dismissal, including the one in onPostExecute, calls cancel(true). If that happens
        // while doInBackground runs, AsyncTask calls onCancelled instead of onPostExecute, so
        // neither the toast nor the success callback runs.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SetUserInfoTask.this.cancel(true);
            }
        });

        // The cast throws ClassCastException if the activity passed to the Builder is not a
        // FragmentActivity.
        mProgressDialog.show(((FragmentActivity) mActivity).getSupportFragmentManager(), "SetUserInfoProgress");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        String serviceId = "passportapi";
        // Result codes are interpreted by AsyncTaskResult:
        // 0 success, 1 auth failure, 2 network, 3 server, 4 access denied, 5 arguments
        int result = 5;
        PassportInfo passportInfo = XMPassportInfo.build(mActivity.getApplicationContext(),
                serviceId);

        if (passportInfo == null) {
            AccountLog.e(TAG, "passport info is null");
            return result;
        }

        // Only AuthenticationFailureException moves on to the second attempt, with a refreshed
        // token. Every other outcome ends the loop.
        for (int i = 0; i < 2; i++) {
            try {
                // With no update callback set, the loop records success without making any
                // request.
                if (mSetInfoRunnable != null) {
                    mSetInfoRunnable.run(passportInfo, serviceId);
                }
                result = 0;
                break;
            } catch (InvalidParameterException e) {
                AccountLog.e(TAG, "invalid params", e);
                result = 5;
                break;
            } catch (CipherException e) {
                AccountLog.e(TAG, "cipher", e);
                result = 3;
                break;
            } catch (IOException e) {
                AccountLog.e(TAG, "network error", e);
                result = 2;
                break;
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "server error", e);
                result = 3;
                break;
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "access denied", e);
                result = 4;
                break;
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "auth failure", e);
                // The refreshed token is used through the same passportInfo on the next pass; if
                // the second pass also fails this way, the loop ends with result 1.
                passportInfo.refreshAuthToken(mActivity.getApplicationContext());
                result = 1;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Closing the dialog here fires its dismiss listener, which calls cancel on a task that
        // has already finished.
        dismissProgressDialog();

        super.onPostExecute(result);
        if (mActivity != null && !mActivity.isFinishing()) {
            // A null result is shown as an unknown error rather than passed to AsyncTaskResult.
            if (result == null) {
                Toast.makeText(mActivity, R.string.passport_error_unknown, Toast.LENGTH_LONG).show();
            } else {
                AsyncTaskResult taskResult = new AsyncTaskResult(result);
                if (taskResult.hasException()) {
                    Toast.makeText(mActivity, taskResult.getExceptionReason(), Toast.LENGTH_SHORT).show();
                } else if (mSetProcessUserInfoSuccessRunnable != null) {
                    mSetProcessUserInfoSuccessRunnable.run();
                }
            }
        }
    }

    @Override
    protected void onCancelled(Integer integer) {
        super.onCancelled(integer);
        dismissProgressDialog();
    }

    /**
     * The dialog is dismissed only while it is attached to an activity that is not finishing, and
     * dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss throws after the
     * activity has saved its state.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.getActivity() != null && !mProgressDialog.getActivity().isFinishing()) {
                mProgressDialog.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Runs on the background thread. Throwing AuthenticationFailureException triggers one retry,
     * and each other declared exception ends the task with its own result code.
     */
    public interface SetUserInfoRunnable {
        void run(PassportInfo passportInfo, String serviceId) throws InvalidParameterException,
                CipherException,
                IOException,
                InvalidResponseException,
                AccessDeniedException,
                AuthenticationFailureException;
    }

    /**
     * Setters return the builder for chaining; callbacks that are never set are passed to the task
     * as null.
     */
    public static class Builder {
        private Activity mActivity;
        private SetUserInfoRunnable mSetInfoRunnable;
        private Runnable mSetProcessUserInfoSuccessRunnable;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setUserInfoRunnable(SetUserInfoRunnable setPiRunnable) {
            this.mSetInfoRunnable = setPiRunnable;
            return this;
        }

        public Builder setProcessUserInfoSuccessRunnable(Runnable setPiSuccessRunnable) {
            this.mSetProcessUserInfoSuccessRunnable = setPiSuccessRunnable;
            return this;
        }

        public SetUserInfoTask build() {
            return new SetUserInfoTask(mActivity,
                    mSetInfoRunnable,
                    mSetProcessUserInfoSuccessRunnable);
        }
    }
}
