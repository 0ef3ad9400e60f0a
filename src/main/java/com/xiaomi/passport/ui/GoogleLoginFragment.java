/*
 * Shows a Google sign-in consent page inside the provisioning layout and, if the user agrees, runs
 * a Google SNS login. The agree button calls checkUseSnsLogin, which asks SnsController whether
 * SNS login is available; its success path calls login. login shows a loading dialog and starts
 * the SNS flow. Each SnsLoginCallback outcome dismisses that dialog and then finishes the login,
 * shows a dialog or toast, or opens a redirect or bind page. The disagree button replaces this
 * page with PhonePasswordLoginFragment using the same arguments. mSNSLoadingDialog is the shared
 * state: login creates it and hideSNSLoading clears it.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.sns.lib.SnsType;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.callback.SnsLoginCallback;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.uicontroller.UiController;
import com.xiaomi.passport.utils.PassportUtils;

import error.ErrorMessageUtils;

import java.io.IOException;

import miuix.appcompat.app.AlertDialog;

import exception.ServerRedirectException;

import passthrough.PassThroughException;

import sns.SnsController;

import snsbind.SnsException;

import common.Logger;

import util.ToastUtils;

public class GoogleLoginFragment extends PasswordLoginBaseFragment {
    private static final String TAG = "GoogleLoginFragment";
    private SnsController mPassportSNSController;
    private Button mAgreeButton;
    private Button mDisAgreeButton;
    private SimpleDialogFragment mSNSLoadingDialog;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the login page. The consent layout is inflated with attachToRoot
        // true, so the returned agreeView is provision_container itself, and the buttons are
        // looked up inside it.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        View agreeView = inflater.inflate(R.layout.passport_miui_provision_google_login,
                (ViewGroup) root.findViewById(R.id.provision_container), true);

        mAgreeButton = (Button) agreeView.findViewById(R.id.btn_agree);
        // Both buttons send taps to this fragment's onClick, which tells them apart by comparing
        // view references.
        mAgreeButton.setOnClickListener(this);
        mDisAgreeButton = (Button) agreeView.findViewById(R.id.btn_disagree);
        mDisAgreeButton.setOnClickListener(this);
        initProvisionView();

        mPassportSNSController = new SnsController();
        return root;
    }
    @Override
    protected String getLoginTypeStatName() {
        // Yields "SNS-" followed by the Google SnsType stat name.
        return "SNS-" + SnsType.GOOGLE.statName;
    }
    @Override
    protected String getPageName() {
        return TAG;
    }
    /**
     * Clearing the field after dismissing means a later call does nothing, so it is harmless when
     * several callbacks reach this method.
     */
    private void hideSNSLoading() {
        if (mSNSLoadingDialog != null) {
            mSNSLoadingDialog.dismissAllowingStateLoss();
            mSNSLoadingDialog = null;
        }
    }
    @Override
    public void onViewCreated(
        View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    private void initProvisionView() {
        setTitle(R.string.passport_google_login);
        setSubTitle("");
        Drawable previewDrawable = getResources().getDrawable(R.drawable.provision_xiaomiaccount_preview);
        setPreviewView(previewDrawable);
        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(false, null);
    }

    /**
     * Returns early if the activity is gone. Any leftover loading dialog is dismissed before the
     * availability check, so repeated taps do not stack dialogs.
     */
    public void checkUseSnsLogin() {
        if (!checkAttachedActivityAlive()) {
            return;
        }
        if (mSNSLoadingDialog != null) {
            mSNSLoadingDialog.dismissAllowingStateLoss();
            mSNSLoadingDialog = null;
        }
        // The result arrives through the callback. Only onSuccess re-checks that the activity is
        // alive, and onSuccess goes on to login; both error paths hide the loading dialog and
        // report the error.
        SnsController.checkSnsLoginAvailable(getContext(), SnsType.GOOGLE, new UiController.Callback() {
            @Override
            public void onSuccess(boolean canUse) {
                Logger.info(TAG, "result = ," + canUse + "app can use sns login");
                if (!checkAttachedActivityAlive()) {
                    return;
                }
                login();
            }

            @Override
            public void onServerError(
                UiController.ErrorCode errorCode, PassThroughErrorInfo errorInfo) {
                Logger.info(TAG, "app can not use sns login");
                hideSNSLoading();
                PassThroughErrorHandler.handle(getActivity(), errorInfo);
            }

            @Override
            public void onError(UiController.ErrorCode errorCode, String msg) {
                hideSNSLoading();
                Logger.info(TAG, "error when use sns login");
                showDetailMsgDialog(R.string.passport_login_failed, ErrorMessageUtils.getMessage(errorCode));
            }
        });
        // Marks the attempt as not yet successful; only the SNS onLoginSuccess callback below sets
        // it to TRUE.
        mLoginSuccess = Boolean.FALSE;
    }
    /**
     * Shows a loading dialog tagged "SNSLoading", allowing state loss so it can appear after state
     * is saved, then starts the Google login for mServiceId. Each callback passes its own tag to
     * isActivityAlive and returns without touching the UI if the activity is gone; otherwise it
     * dismisses the loading dialog first.
     */
    public void login() {
        mSNSLoadingDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
            .setMessage(getString(R.string.passport_loading))
            .create();
        mSNSLoadingDialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "SNSLoading");

        SnsController.startSnsLogin(getActivity(), mServiceId, SnsType.GOOGLE, new SnsLoginCallback() {
            @Override
            public void onAuthCancel() {
                if (!isActivityAlive("GoogleLoginFragment_onAuthCancel")) {
                    return;
                }
                Logger.info(TAG, "SNS auth canceled");
                hideSNSLoading();
            }

            @Override
            public void onAuthError() {
                if (!isActivityAlive("GoogleLoginFragment_onAuthError")) {
                    return;
                }
                hideSNSLoading();
                Logger.info(TAG, "SNS auth onError");
            }

            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                if (!isActivityAlive("GoogleLoginFragment_onLoginSuccess")) {
                    return;
                }
                hideSNSLoading();
                Logger.info(TAG, "SNS login success: " + accountInfo);
                mLoginSuccess = Boolean.TRUE;
                // The qualifier is required because the anonymous callback declares its own
                // onLoginSuccess, which would hide the fragment's two-argument method. The call
                // hands the account to the base fragment's success handling with false.
                GoogleLoginFragment.this.onLoginSuccess(accountInfo, false);
            }

            @Override
            public void onLoginError(Throwable e) {
                if (!isActivityAlive("GoogleLoginFragment_onLoginError")) {
                    return;
                }
                hideSNSLoading();
                Logger.error(TAG, "SNS login failed", e);
                Context context = getContext();
                // The exception type picks the reaction. A server redirect opens a notification
                // intent built from "passportapi" and the redirect URL. A required bind opens the
                // SNS bind page. A bind limit or an IOException shows a toast. A pass-through
                // error goes to the shared handler. Any other type is only logged above.
                if (e instanceof ServerRedirectException) {
                    String redirectUrl = ((ServerRedirectException) e).getUrl();
                    Intent loginIntent =
                            AccountManagerHelper.get(getActivity()).newNotificationIntent("passportapi", redirectUrl, null, null);
                    getActivity().startActivity(loginIntent);
                } else if (e instanceof SnsException.BindRequiredException) {
                    context.startActivity(PassportPageIntent.getSNSBindPageIntent(context,
                        ((SnsException.BindRequiredException) e).getBindUrl()));
                } else if (e instanceof SnsException.BindLimitException) {
                    ToastUtils.showToast(R.string.passport_sns_bind_limit);
                } else if (e instanceof IOException) {
                    ToastUtils.showToast(R.string.passport_request_error_network);
                } else if (e instanceof PassThroughException) {
                    Logger.info(TAG, "errorcode=" + ((PassThroughException) e).getErrorCode()
                        + "errormessage = " + e.getMessage());
                    PassThroughErrorInfo errorInfo = ((PassThroughException) e).getErrorInfo();
                    // The shared handler needs both error info and an Activity, and gets a
                    // fallback dialog built from the server-error title and relogin notice;
                    // otherwise the raw exception message is toasted.
                    if (errorInfo != null && context instanceof Activity) {
                        PassThroughErrorHandler
                            .handle((Activity) context, errorInfo,
                            (new PassThroughErrorInfo.Builder())
                                .setTitle(context.getString(R.string.passport_error_server))
                                .setMessage(context.getString(R.string.passport_relogin_notice)).build());
                    } else {
                        ToastUtils.showToast(e.getMessage());
                    }
                }
            }

            @Override
            public void onServiceUnavailable() {
                if (!isActivityAlive("GoogleLoginFragment_onServiceUnavailable")) {
                    return;
                }
                Logger.info(TAG, "SNS auth service unavailable");
                hideSNSLoading();
                // The positive button has no listener, so tapping it only closes the dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.passport_attention)
                        .setMessage(getString(R.string.passport_third_sns_service_unavailable))
                        .setPositiveButton(getString(R.string.passport_i_know), null)
                        .create();
                dialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Agree starts the availability check. Disagree replaces this page with phone and password
        // login and forwards this fragment's arguments unchanged.
        if (v == mAgreeButton) {
            checkUseSnsLogin();
        } else if (v == mDisAgreeButton) {
            // goto PhonePasswordLoginFragment
            Fragment fragment = new PhonePasswordLoginFragment();
            fragment.setArguments(getArguments());
            PassportUtils.startFragment(getActivity(), fragment, false);
        }
    }
}
