/*
 * Runs one change to the account's bound phone or safe email on a background thread and reports
 * the outcome to a BindingCallBack. onPreExecute shows a progress dialog. doInBackground calls the
 * matching XMPassport method and maps each failure to an integer code. onPostExecute closes the
 * dialog and passes the code to AsyncTaskResult, which chooses between onSuccess and onFail. The
 * activity is held through a weak reference, so the task does not keep it alive.
 */
package com.xiaomi.account.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.xiaomi.account.R;
import com.xiaomi.account.data.AsyncTaskResult;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.BindingType;
import com.xiaomi.accountsdk.account.exception.DeleteSafeAddressException;
import com.xiaomi.accountsdk.account.exception.InvalidBindAddressException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.ui.SimpleDialogFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class UpdateBindedPhoneOrEmailTask
        extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = UpdateBindedPhoneOrEmailTask.class.getSimpleName();

    private WeakReference<Activity> mActivity;

    private SimpleDialogFragment mProgressDialog;

    private BindingCallBack mBindingCallBack;

    private String mAuthST;

    private String mOldAddress;

    private String mAddress;

    private BindingType mBindingType;

    private String mVerifyCode;

    /**
     * Shortcut for deleting a bound phone: there is no old address and no verify code.
     */
    public UpdateBindedPhoneOrEmailTask(Activity activity, String authST, String phone,
            BindingCallBack bindingCallBack) {
        this(activity, authST, null, phone, BindingType.DELETE_PHONE, null, bindingCallBack);
    }

    public UpdateBindedPhoneOrEmailTask(Activity activity, String authST, String oldAddress,
            String address, BindingType bindingType, String verifyCode,
            BindingCallBack bindingCallBack) {
        mActivity = new WeakReference<Activity>(activity);
        mAuthST = authST;
        mOldAddress = oldAddress;
        mAddress = address;
        mBindingType = bindingType;
        mVerifyCode = verifyCode;
        mBindingCallBack = bindingCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(mActivity.get().getString(R.string.just_a_second))
                .create();
        // dismissing the progress dialog cancels the task
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel(true);
            }
        });
        mProgressDialog.show(mActivity.get().getFragmentManager(), "bindAddressProgress");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Returning null makes onPostExecute only log, so the callback is never called.
        if (mActivity == null || mActivity.get() == null || mBindingCallBack == null) {
            AccountLog.i(TAG, "invalid parameter");
            return null;
        }

        // Builds credentials for the passportapi service from the activity; without them the task
        // ends the same way as above.
        XMPassportInfo passportInfo = XMPassportInfo.build(mActivity.get(), "passportapi");

        if (passportInfo == null) {
            AccountLog.w(TAG, "null passportInfo");
            return null;
        }

        // retried only after an authentication failure or an invalid verify code
        int retryCount = 2;
        // Holds the code of the last retryable failure, returned once both attempts fail; for
        // example, an authentication failure followed by an invalid verify code returns 7.
        int errorCode = 1;
        for (int i = 0; i < retryCount; i++) {
            try {
                // Add and replace types share one update call that takes both the old and new
                // address; a binding type not listed here makes no call and is reported as 0.
                switch (mBindingType) {
                    case ADD_PHONE:
                    case ADD_SAFE_EMAIL:
                    case REPLACE_PHONE:
                    case REPLACE_SAFE_EMAIL:
                        XMPassport.updateBindedPhoneOrEmail(passportInfo, mAddress, mBindingType,
                                mVerifyCode, mAuthST, mOldAddress);
                        break;
                    case DELETE_PHONE:
                        XMPassport.deleteBindedPhone(passportInfo, mAddress, mAuthST);
                        break;
                }
                // 0 means success; each non-retryable failure returns its own code at once: 2 for
                // I/O, 4 for access denied, 3 for a bad response, a cipher error or a
                // delete-address error, 9 for an invalid address.
                return 0;
            } catch (IOException e) {
                AccountLog.e(TAG, "IOException", e);
                return 2;
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "AuthenticationFailureException", e);
                // The token held by passportInfo is refreshed before the loop repeats the same
                // call with the same arguments.
                passportInfo.refreshAuthToken(mActivity.get());
                errorCode = 1;
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "AccessDeniedException", e);
                return 4;
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "InvalidResponseException", e);
                return 3;
            } catch (CipherException e) {
                AccountLog.e(TAG, "CipherException", e);
                return 3;
            } catch (InvalidVerifyCodeException e) {
                AccountLog.e(TAG, "InvalidVerifyCodeException", e);
                errorCode = 7;
            } catch (InvalidBindAddressException e) {
                AccountLog.e(TAG, "InvalidSafeAddressException", e);
                return 9;
            } catch (DeleteSafeAddressException e) {
                AccountLog.e(TAG, "InvalidSafeAddressException", e);
                return 3;
            } catch (UserRestrictedException e) {
                AccountLog.e(TAG, "UserRestrictedException", e);
                // A restriction is reported as 11 only for phone binding types, and as the generic
                // 3 otherwise.
                if (mBindingType.isBindingPhone()) {
                    return 11;
                } else {
                    return 3;
                }
            }
        }

        return errorCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // This fires the dismiss listener that calls cancel(true), but the result is already being
        // delivered; if the dialog is dismissed earlier, the task is cancelled and AsyncTask skips
        // this method and the callback.
        mProgressDialog.dismissAllowingStateLoss();
        if (result == null) {
            AccountLog.w(TAG, "result is null");
        } else {
            // AsyncTaskResult decides from the code whether it counts as a failure and which
            // reason onFail receives.
            AsyncTaskResult tmp = new AsyncTaskResult(result);
            if (tmp.hasException()) {
                mBindingCallBack.onFail(tmp.getExceptionReason());
            } else {
                mBindingCallBack.onSuccess();
            }
        }
    }

    /**
     * callback of adding phone or replacing phone or deleting phone
     */
    public interface BindingCallBack {
        void onSuccess();

        void onFail(int errorCode);
    }
}
