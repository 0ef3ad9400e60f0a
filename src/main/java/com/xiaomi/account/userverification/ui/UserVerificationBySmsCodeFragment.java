/*
 * Verifies the signed-in user by SMS code inside a dialog, while the fragment itself shows only an
 * empty container. onCreate reads the account and request parameters, onCreateView builds the
 * dialog, and onViewCreated shows it and asks the code view for a code. onSendSmsCode then starts
 * the send request. The confirm button submits the typed code; on success the host activity
 * finishes with RESULT_OK, and on failure a pass-through handler or a generic toast appears. Both
 * requests are kept so onDestroy can cancel them, and dismissing the dialog finishes the host
 * activity.
 */
package com.xiaomi.account.userverification.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.SecurityVerifyFragment;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.widget.SMSCodeView;

import java.lang.ref.WeakReference;

import miuix.appcompat.app.AlertDialog;

import account.cloud.ToastUtils;
import account.cloud.UserInfoFormatter;

import servicetoken.OperationResult;
import servicetoken.ResultCallback;
import servicetoken.ServiceTokenFetcher;

import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import account.risk.RiskPageUtils;

public class UserVerificationBySmsCodeFragment extends SecurityVerifyFragment
        implements View.OnClickListener, SMSCodeView.SmsCodeInterface, SMSCodeView.TorsaTecListener {

    @Override
    public void onUplink() {
        // do nothing
    }

    /**
     * Holds the fragment only weakly, so a pending send request does not keep a destroyed fragment
     * alive; once it is collected, results are dropped. A successful send runs the callback that
     * the code view handed to onSendSmsCode.
     */
    private static class SendSmsCodeCallback implements ResultCallback {

        /**
         * The reference is a raw WeakReference, which is why each callback method casts the result
         * of get().
         */
        private final WeakReference fragmentRef;

        public SendSmsCodeCallback(UserVerificationBySmsCodeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(OperationResult result) {
            UserVerificationBySmsCodeFragment fragment = (UserVerificationBySmsCodeFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.invokeResendCallback();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            UserVerificationBySmsCodeFragment fragment = (UserVerificationBySmsCodeFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.onSendSmsCodeError(error);
            }
        }
    }

    /**
     * Same weak-reference pattern for the verify request: success completes the verification and
     * failure goes through the shared error handling.
     */
    private static class VerifySmsCodeCallback implements ResultCallback {

        private final WeakReference fragmentRef;

        public VerifySmsCodeCallback(UserVerificationBySmsCodeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(OperationResult result) {
            UserVerificationBySmsCodeFragment fragment = (UserVerificationBySmsCodeFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.onVerifySmsCodeSuccess();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            UserVerificationBySmsCodeFragment fragment = (UserVerificationBySmsCodeFragment) fragmentRef.get();
            if (fragment != null) {
                fragment.onVerifySmsCodeError(error);
            }
        }
    }

    /**
     * Stays null when no account is signed in, and in that case parseArguments finishes the
     * activity.
     */
    private Account account;
    private String templateId;
    private String phoneNumber;
    private String clientId;
    private int clientType;
    private SMSCodeView smsCodeView;
    private AlertDialog dialog;
    private CheckSnsLoginTask sendCodeRequest;
    private CheckSnsLoginTask verifyRequest;
    /**
     * Replaced on every onSendSmsCode call and run only after that send succeeds.
     */
    private Runnable resendCallback;

    private void onSendSmsCodeError(Throwable error) {
        Logger.error("UserVerificationBySmsCodeFragment", "onSendSmsCodeErr>>>", error);
        handleError(error);
    }

    private void invokeResendCallback() {
        if (resendCallback != null) {
            resendCallback.run();
        }
    }

    private void onVerifySmsCodeError(Throwable error) {
        Logger.error("UserVerificationBySmsCodeFragment", "onVerifySmsCodeErr>>>", error);
        handleError(error);
    }

    /**
     * Dismisses the loading dialog, then reports RESULT_OK to the caller and closes the activity
     * if the fragment is still attached.
     */
    private void onVerifySmsCodeSuccess() {
        dismissLoadingDialog();
        Activity activity = checkActivity();
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * An empty code returns without a request or a loading dialog. Otherwise the loading dialog
     * stays up until either callback dismisses it, success directly and failure through
     * handleError.
     */
    private void submitSmsCode() {
        String code = smsCodeView.getSmsCode();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        showLoadingDialog();
        // Kept so onDestroy can cancel it.
        verifyRequest = ServiceTokenFetcher.verifySmsCode(account, templateId, code, new VerifySmsCodeCallback(this));
    }

    /**
     * Only an InvalidResponseException that carries pass-through info goes to
     * PassThroughErrorHandler. Any other error, including such an exception without that info,
     * shows the generic error toast.
     */
    private void handleError(Throwable error) {
        dismissLoadingDialog();
        if (error instanceof InvalidResponseException) {
            InvalidResponseException exception = (InvalidResponseException) error;
            if (exception.getPassThroughErrorInfo() != null) {
                PassThroughErrorHandler.handle(getActivity(), exception.getPassThroughErrorInfo());
            } else {
                ToastUtils.showToast(StringIds.genericError);
            }
        } else {
            ToastUtils.showToast(StringIds.genericError);
        }
    }

    private void createDialog() {
        // Inflated with no parent because the view becomes the dialog content rather than part of
        // the fragment's layout.
        View view = LayoutInflater.from(getActivity()).inflate(LayoutRes.smsVerifyDialog, null);
        view.findViewById(IdRes.confirmButton).setOnClickListener(this);
        smsCodeView = view.findViewById(IdRes.smsCodeView);
        smsCodeView.setSmsCodeInterface(this);
        smsCodeView.setOnTorsaTec(this);
        ((TextView) view.findViewById(IdRes.phoneNumberText)).setText(phoneNumber);
        view.findViewById(IdRes.smsHelpLink).setOnClickListener(this);
        // Any dismissal of this dialog, including the one in onDestroy, finishes the host
        // activity. Closing it therefore ends verification without RESULT_OK.
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(StringIds.smsVerifyTitle)
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Activity activity = checkActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }).create();
    }

    /**
     * With no arguments the method returns early, and every field keeps its default.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        AccountManagerHelper accountManagerHelper = AccountManagerHelper.get(getContext());
        account = accountManagerHelper.getXiaomiAccount();
        // Without a signed-in account, nothing can be verified, so the host activity is finished
        // and the remaining fields stay unset.
        if (account == null) {
            Logger.info("UserVerificationBySmsCodeFragment", "initParams>>>has not login account");
            Activity activity = checkActivity();
            if (activity != null) {
                activity.finish();
            }
            return;
        }

        // A phone number passed in the arguments wins. If it is missing or empty, the account's
        // stored phone number is formatted by UserInfoFormatter and used for display.
        phoneNumber = bundle.getString("markPhoneNumber", "");
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = UserInfoFormatter.format(accountManagerHelper.getUserData(account, "acc_user_phone"));
        }
        // Missing keys default to empty strings and client type 0, and these values go as-is into
        // the send and verify requests.
        templateId = bundle.getString("XM_A_Q_L_templateId", "");
        clientId = bundle.getString("XM_A_Q_L_clientId", "");
        clientType = bundle.getInt("XM_A_Q_L_clientType", 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.confirmButton) {
            submitSmsCode();
        } else if (id == IdRes.smsHelpLink) {
            String url = "https://account.example/helpcenter/faq/_/02.faqs/05.sms-and-email-verification-code/faq-1";
            // The help page address is wrapped by buildRiskUrl before it is opened.
            RiskPageUtils.openRiskPage(getActivity(), RiskPageUtils.buildRiskUrl(getActivity(), url));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run here, before onCreateView, because createDialog puts phoneNumber into the
        // dialog.
        parseArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The UI lives in the dialog; the fragment itself only provides an empty container.
        createDialog();
        return new FrameLayout(getActivity());
    }

    /**
     * Cancels any in-flight send and verify requests and dismisses the dialog. The dismissal fires
     * the dismiss listener, which finishes the activity if it is still attached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sendCodeRequest != null) {
            sendCodeRequest.cancel(true);
            sendCodeRequest = null;
        }
        if (verifyRequest != null) {
            verifyRequest.cancel(true);
            verifyRequest = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onReceivedSmsCode(String smsCode, String phone) {
        // do nothing
    }

    @Override
    public void onSendSmsCode(Runnable callback) {
        resendCallback = callback;
        // A send that is still running is cancelled before a new one starts, so repeated requests
        // do not stack up.
        if (sendCodeRequest != null) {
            sendCodeRequest.cancel(true);
        }
        sendCodeRequest = ServiceTokenFetcher.sendSmsCode(account, templateId, clientId, clientType, new SendSmsCodeCallback(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is shown and the first code is requested only while attached, so a code is
        // sent as soon as the screen opens.
        Activity activity = checkActivity();
        if (activity != null) {
            dialog.show();
            smsCodeView.requestSmsCode();
        }
    }
}
