/*
 * Lets the user confirm a change to a bound phone or email with a verification code. The arguments
 * supply the binding type and the old address. sendVerifyCode runs a background task that requests
 * a code and, once the request succeeds, starts the base class countdown. doAfterGetVerifyCode
 * then submits the new address and the code together with the account's identity auth token. Each
 * task is kept in a field that blocks a second start while it runs; its callbacks clear the field,
 * and onDestroy cancels it.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.xiaomi.account.R;
import com.xiaomi.account.task.SendBindedVerifyCodeTask;
import com.xiaomi.account.task.UpdateBindedPhoneTask;
import com.xiaomi.accountsdk.account.data.BindingType;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.AbstractVerifyCodeFragment;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import miui.app.AlertDialog;

public class InputBindedVerifyCodeFragment extends AbstractVerifyCodeFragment {

    private static final String TAG = "InputBindedVerifyCodeFr";

    /**
     * The previous address, read from the "old_binded_phone_num" argument. It is null when that
     * key is absent and is passed unchanged to the update task.
     */
    private String mOldAddress;

    /**
     * The binding type, read from the "update_binded_phone_or_email" argument and handed to both
     * the send task and the update task.
     */
    private  BindingType mBindingType;

    /**
     * This field is non-null only while a send request is in flight, and it is the guard that
     * makes repeated send requests do nothing.
     */
    private SendBindedVerifyCodeTask mSendVerifyCodeTask;

    /**
     * This field is non-null only while an update request is in flight. It blocks a second
     * submission and is reset by both callbacks.
     */
    private UpdateBindedPhoneTask mBindAddressTask;

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * The address is written into the caller's own bundle under "phone", replacing any value
     * already there. A null bundle is swapped for a new empty one.
     */
    public static InputBindedVerifyCodeFragment getInstance(String address, Bundle data) {
        if (data == null) {
            data = new Bundle();
        }

        data.putString("phone", address);

        InputBindedVerifyCodeFragment f = new InputBindedVerifyCodeFragment();

        f.setArguments(data);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        // Without arguments the host activity is finished, and mBindingType and mOldAddress stay
        // null.
        if (bundle == null) {
            AccountLog.i(TAG, "args is null");
            getActivity().finish();
        } else {
            mBindingType = (BindingType) bundle.getSerializable("update_binded_phone_or_email");
            mOldAddress = bundle.getString("old_binded_phone_num");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This flow does not use the trust-device choice, so its checkbox is hidden and
        // doAfterGetVerifyCode ignores isTrustDevice.
        mTrustDeviceCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void doAfterGetVerifyCode(String phoneNum, String verifyCode, boolean isTrustDevice) {
        updateBindingPhone(phoneNum,verifyCode);
    }

    private  void updateBindingPhone(String phoneNum, String verifyCode){
        // A second submission while an update is running is dropped. The callbacks reset the
        // field, so the user can retry after a failure.
        if(mBindAddressTask!=null){
            return;
        }

        Account account = AccountHelper.getXiaomiAccount(getActivity());

        // Without a signed-in account there is no token to send, so nothing is submitted and the
        // user sees no message.
        if (account == null) {
            AccountLog.w(TAG, "no xiaomi account");
            return;
        }

        // getUserData returns null when the key is not stored. The value is passed to the task as
        // it is.
        String  identityAuthToken = AccountManager.get(getActivity())
                .getUserData(account, "identity_auth_token");
        
        mBindAddressTask = new UpdateBindedPhoneTask(getActivity(), identityAuthToken, mOldAddress,
                phoneNum, mBindingType, verifyCode, new UpdateBindedPhoneTask.BindingCallBack() {
                    @Override
                    public void onSuccess() {
                        mBindAddressTask = null;
                        AccountStatInterface.getInstance().statCountEvent("user_detail_info", "update_phone_success");
                        // RESULT_OK tells the calling activity that the binding changed, and then
                        // this screen closes.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

            @Override
            public void onFail(int errorMessageResId) {
                mBindAddressTask = null;
                showErrorMessageDialog(getString(errorMessageResId));
            }
        });
        mBindAddressTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    @Override
    public void sendVerifyCode(String mobileNum) {
        // While a send request is running, further taps are ignored until one of the callbacks
        // clears the field.
        if(mSendVerifyCodeTask !=null){
            return;
        }

        mSendVerifyCodeTask = new SendBindedVerifyCodeTask(getActivity(), mobileNum, mBindingType, new SendBindedVerifyCodeTask.SendVerifyCodeCallBack() {
            @Override
            public void onSuccess() {
                mSendVerifyCodeTask = null;
                // The countdown starts only after the server accepts the request. On failure the
                // field is already cleared, so the user can ask again at once.
                countDownGetVerifyCodeTime();
            }

            @Override
            public void onFail(int errorMessageResId) {
                mSendVerifyCodeTask = null;
                showErrorMessageDialog(getString(errorMessageResId));
            }
        });

        mSendVerifyCodeTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    @Override
    public void onDestroy() {
        // Both running tasks are cancelled with interruption and their fields are cleared before
        // the base class tears down.
        if(mSendVerifyCodeTask!=null){
            mSendVerifyCodeTask.cancel(true);
            mSendVerifyCodeTask =null;
        }

        if(mBindAddressTask!=null){
            mBindAddressTask.cancel(true);
            mBindAddressTask =null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Up navigation goes through a confirmation dialog instead of leaving at once. Any
            // other item falls through to the base class, and true is returned only for home.
            case android.R.id.home:
                onBackKeyPressed();
                handled = true;
                break;
            default:
                break;
        }

        return handled ? handled : super.onOptionsItemSelected(item);
    }

    /**
     * The positive button finishes the activity without setting a result. The cancel button has no
     * listener, so it only closes the dialog.
     */
    private void onBackKeyPressed() {
        final int titleId = R.string.restart_phone_bind_title;
        final int msgId = R.string.restart_phone_bind_message;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleId);
        builder.setMessage(msgId);

        builder.setPositiveButton(R.string.restart_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.create().show();
    }

}
