/*
 * Runs one phone or email binding change for a passport account on a background thread and reports
 * the outcome to a BindingCallBack. onPreExecute shows a progress dialog whose dismissal cancels
 * the task. doInBackground builds passport info from the activity, calls the add/replace or delete
 * request, and turns each exception into an integer result code. onPostExecute closes the dialog
 * and hands the code to AsyncTaskResult to choose between onSuccess and onFail.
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

public class UpdateBindedPhoneTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "UpdateBindedPhoneOrEmai";
    /**
     * Target address; for the delete constructor this is the phone being removed.
     */
    private String mAddress;
    private String mOldAddress;
    private BindingType mBindingType;
    private String mVerifyCode;

    private String mAuthST;
    private BindingCallBack mBindingCallBack;
    /**
     * Held weakly, so doInBackground must check that the activity still exists before building
     * passport info.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so those two must run in that order
     * on the UI thread.
     */
    private SimpleDialogFragment mProgressDialog;;

    /**
     * onFail receives the reason that AsyncTaskResult derives from the integer code produced by
     * doInBackground.
     */
    public interface BindingCallBack {
        public void onSuccess();
        public void onFail(int exceptionReason);
    }

    /**
     * Deletes the binded phone.
     * @param activity shows the progress dialog and builds the passport info
     * @param address binded phone to delete
     * @param authST auth token of the request
     * @param bindingCallBack asycTask call back, must set
     */
    public UpdateBindedPhoneTask(Activity activity, String authST, String address,
            BindingCallBack bindingCallBack) {
        // Deleting needs neither an old address nor a verify code, so both are passed as null.
        this(activity, authST, null, address, BindingType.DELETE_PHONE, null, bindingCallBack);
    }

    public UpdateBindedPhoneTask(Activity activity, String authST, String oldAddress, String address,
            BindingType bindingType, String verifyCode, BindingCallBack bindingCallBack) {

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
        // mActivity.get() is dereferenced without a null check, so the activity must still be
        // alive when execute is called.
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(
                        mActivity.get().getString(R.string.just_a_second)).create();
        // Dismissing the dialog, for example by the user, cancels the task in flight.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel(true);
            }
        });
        // The cast requires the supplied activity to be an androidx FragmentActivity, or this
        // throws ClassCastException.
        mProgressDialog.show(((androidx.fragment.app.FragmentActivity) mActivity.get()).getSupportFragmentManager(), "bindAddressProgress");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // A null return skips both callbacks in onPostExecute, which also keeps a null
        // mBindingCallBack from being dereferenced there.
        if (mActivity == null || mActivity.get() == null || mBindingCallBack == null) {
            AccountLog.i(TAG, "invalid parameter");
            return null;
        }
        XMPassportInfo passportInfo = XMPassportInfo.build(mActivity.get(), "passportapi");
        if (passportInfo == null) {
            AccountLog.w(TAG, "null passportInfo");
            return null;
        }
        int result = 5;

        boolean accountValid = false;
        // one retry after refreshing a stale auth token
        for (int i = 0; i < 2 && !accountValid; i++) {
            // Reset on each attempt; a request that returns normally leaves 0, as does a binding
            // type outside the switch, which makes no call but still ends the loop.
            result = 0;
            try {
                switch (mBindingType) {
                case ADD_PHONE:
                case ADD_SAFE_EMAIL:
                case REPLACE_PHONE:
                case REPLACE_SAFE_EMAIL:
                    XMPassport.updateBindedPhoneOrEmail(passportInfo, mAddress, mBindingType, mVerifyCode, mAuthST, mOldAddress);
                    break;
                case DELETE_PHONE:
                    XMPassport.deleteBindedPhone(passportInfo, mAddress, mAuthST);
                    break;
                default:
                    break;
                }
                accountValid = true;
            } catch (IOException e) {
                AccountLog.e(TAG, "IOException", e);
                result = 2;
                break;
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "AuthenticationFailureException", e);
                // Code 1 without break: the loop runs again after the refresh, and if the second
                // attempt also fails, 1 is returned.
                passportInfo.refreshAuthToken(mActivity.get());
                result = 1;
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "AccessDeniedException", e);
                result = 4;
                break;
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "InvalidResponseException", e);
                result = 3;
                break;
            } catch (CipherException e) {
                AccountLog.e(TAG, "CipherException", e);
                result = 3;
                break;
            } catch (InvalidVerifyCodeException e) {
                AccountLog.e(TAG, "InvalidVerifyCodeException", e);
                // Like authentication failure this does not break, so the request is sent a second
                // time before code 7 is returned.
                result = 7;
            } catch (InvalidBindAddressException e) {
                AccountLog.e(TAG, "InvalidSafeAddressException", e);
                result = 9;
                break;
            } catch (DeleteSafeAddressException e) {
                AccountLog.e(TAG, "InvalidSafeAddressException", e);
                result = 3;
                break;
            } catch (UserRestrictedException e){
                AccountLog.e(TAG, "UserRestrictedException", e);
                // The same exception maps to code 11 for phone binding types and to code 3 for
                // email types.
                if(mBindingType.isBindingPhone()){
                    result = 11;
                } else {
                    result = 3;
                }
                break;
            }
        }
        return result;
    }


    @Override
    protected void onPostExecute(Integer result) {
        mProgressDialog.dismissAllowingStateLoss();
        // Null comes only from the early exits in doInBackground; the loop itself always produces
        // a code.
        if (result == null) {
            AccountLog.w(TAG, "result is null");
        } else {
            AsyncTaskResult asyncTaskResult = new AsyncTaskResult(result.intValue());
            if (asyncTaskResult.hasException()) {
                mBindingCallBack.onFail(asyncTaskResult.getExceptionReason());
            } else {
                mBindingCallBack.onSuccess();
            }
        }
    }
}
