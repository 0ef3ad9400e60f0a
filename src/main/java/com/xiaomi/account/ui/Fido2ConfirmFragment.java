package com.xiaomi.account.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;


import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.passport.utils.SystemHelper;

import account.error.ServerResponseException;
import account.fido2.AccountFido2Helper;
import app.ui.ArrayIds;
import callback.ResultCallback;
import common.Logger;
import miuix.appcompat.app.AlertDialog;

/**
 * Quick re-login confirmed with the fingerprint registered for the signed-in account (see
 * QuickLoginActivity). A failed check offers a retry, the password page instead, or cancel.
 */
public class Fido2ConfirmFragment extends QuickLoginBaseFragment {
    private static final String TAG = "Fido2ConfirmFragment";

    private AccountFido2Helper fido2Helper;
    private AlertDialog retryDialog;

    @Override
    protected boolean requiresSecondVerify() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fido2Helper = new AccountFido2Helper(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startConfirm();
        return new FrameLayout(requireActivity());
    }

    private void startConfirm() {
        if (account == null) {
            finishActivity();
            return;
        }
        showLoadingDialog();
        fido2Helper.fidoAuthAndLogin(account.name, SupportedAuthenticator.Authenticator.FINGERPRINT,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        dismissLoadingDialog();
                        onLoginSuccess((AccountInfo) result);
                    }

                    @Override
                    public void onError(Throwable error) {
                        Logger.log(TAG, "fingerprint confirm failed", error);
                        Activity activity = checkActivity();
                        if (activity == null) {
                            return;
                        }
                        dismissLoadingDialog();
                        if (error instanceof ServerResponseException) {
                            handleAccountAuthRisk((ServerResponseException) error, serviceId);
                            return;
                        }
                        fido2Helper.handleError(activity, error);
                        showRetryDialog(activity);
                    }
                });
    }

    private void showRetryDialog(Activity activity) {
        retryDialog = new AlertDialog.Builder(activity, ArrayIds.alert_dialog_theme)
                .setCancelable(false)
                .setTitle(StringIds.fingerprintDialogTitle)
                .setMessage(getString(StringIds.quick_login_account_message, account.name))
                .setPositiveButton(StringIds.fingerprintRetry, (dialog, which) -> startConfirm())
                .setNegativeButton(StringIds.switch_login, (dialog, which) -> switchToPassword())
                .setNeutralButton(StringIds.quick_login_cancel, (dialog, which) -> finishActivity())
                .create();
        retryDialog.show();
    }

    private void switchToPassword() {
        QuickLoginByPasswordFragment fragment = new QuickLoginByPasswordFragment();
        fragment.setArguments(getArguments());
        SystemHelper.addFragment(requireActivity(), fragment, true);
    }

    @Override
    public void onDestroy() {
        if (retryDialog != null) {
            retryDialog.dismiss();
            retryDialog = null;
        }
        if (fido2Helper != null) {
            fido2Helper.release();
        }
        super.onDestroy();
    }
}
