/*
 * Shows a row of social sign-in buttons and runs a sign-in for the platform the user taps.
 * onInflateView picks which buttons are visible from the build type and the active platform set.
 * onClick checks the license agreement, then runs its work through blockingForCheckFindDevice,
 * which starts a CheckSnsLoginTask whose success callback calls login. login shows a loading
 * dialog and hands results to a static callback that reaches the fragment only through a weak
 * reference. The loading dialog and the running check task are shared between these steps; each
 * new attempt and onDestroy dismiss or cancel them.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthManager;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.v2.ui.OneStepLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;

import common.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import res.CommonResource;

import miuix.appcompat.app.AlertDialog;

import account.cloud.BuildInfo;
import account.cloud.EdgeToEdgeHelper;
import account.cloud.ToastUtils;
import account.error.ServerResponseException;
import metrics.stats.StatTracker;
import app.ui.ArrayIds;
import login.callback.AccountLoginCallback;
import snsapi.SnsLoginApi;
import passthrough.PassThroughException;
import snslogin.SnsLoginHelper;
import snslogin.SnsLoginIntents;
import errors.ErrorMessages;
import f6.SNSSupportChecker;

public class SNSLoginViewFragment extends BaseLoginFragment implements View.OnClickListener {
    private static final String TAG = "SNSLoginViewFragment";
    public static final String FRAGMENT_TAG_NAME = "SNSLoginViewFragment";
    /**
     * Request code passed to startActivityForResult by gotoNeedLoginForBindPage, so the result of
     * that screen can be matched by this value.
     */
    public static final int REQUEST_CODE_SNS_LOGIN = 1110;
    private ImageView mWXLoginView;
    private ImageView mFaceBookLoginView;
    private ImageView mGoogleLoginView;
    /**
     * Loading dialog created by login; hideSNSLoading, each new attempt and onDestroy dismiss it
     * and set it to null, so non-null means a dialog is still on screen.
     */
    private SimpleDialogFragment mSNSLoadingDialog;
    /**
     * Usability check for the tapped platform; a new click cancels the previous one before
     * replacing it, and onDestroy cancels it too.
     */
    private CheckSnsLoginTask mCheckAppIsCanUseSnsLoginTask;
    /**
     * Platform of the latest attempt, set only after its check task has been created; read by
     * getLoginTypeStatName.
     */
    private SNSPlatform mLoginSNSType;
    /**
     * Separator hidden together with the WEIXIN button when that platform is not in the active
     * set.
     */
    private LinearLayout mSNSSeparation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(ArrayIds.sns_login_theme);
    }

    @Override
    protected String getLoginTypeStatName() {
        // For example, after a GOOGLE attempt this gives "SNS-" plus GOOGLE's shortName; before
        // any click it gives "SNS-null".
        return "SNS-" + (mLoginSNSType == null ? "null" : mLoginSNSType.shortName);
    }

    @Override
    protected String getPageName() {
        return FRAGMENT_TAG_NAME;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true the inflater returns container itself when container is non-null,
        // so the lookups and the GONE below apply to that container.
        View view = inflater.inflate(LayoutRes.sns_login_view, container, true);
        mWXLoginView = view.findViewById(IdRes.wx_login);
        mFaceBookLoginView = view.findViewById(IdRes.facebook_login);
        mGoogleLoginView = view.findViewById(IdRes.google_login);
        mSNSSeparation = view.findViewById(IdRes.sns_separation);
        // Insets are applied before the hide check, so a hidden view still gets the listener.
        setupSNSFragmentInsets(view);
        // The "hide_sns" extra hides the whole view and returns before any click listener is
        // attached, so the buttons stay inert.
        if (getActivity().getIntent().getBooleanExtra("hide_sns", false)) {
            view.setVisibility(View.GONE);
            return view;
        }
        // International builds always show FACEBOOK and GOOGLE, never WEIXIN, and skip the
        // active-set lookup.
        if (BuildInfo.isInternationalBuild) {
            mWXLoginView.setVisibility(View.GONE);
            mFaceBookLoginView.setVisibility(View.VISIBLE);
            mGoogleLoginView.setVisibility(View.VISIBLE);
        } else {
            SNSSupportChecker.init(getActivity());
            Set<String> activeSnsPlatformSet = SNSAuthManager.getActiveSet();
            // WEIXIN appears only when its shortName is in the active set; otherwise the separator
            // goes too, leaving no visible button on non-international builds.
            if(activeSnsPlatformSet.contains(SNSPlatform.WEIXIN.shortName)){
                mWXLoginView.setVisibility(View.VISIBLE);
            }else {
                mSNSSeparation.setVisibility(View.GONE);
                mWXLoginView.setVisibility(View.GONE);
            }
            mFaceBookLoginView.setVisibility(View.GONE);
            mGoogleLoginView.setVisibility(View.GONE);
        }
        // Listeners go on all three buttons even when hidden; onClick tells them apart by
        // identity.
        mFaceBookLoginView.setOnClickListener(this);
        mGoogleLoginView.setOnClickListener(this);
        mWXLoginView.setOnClickListener(this);
        return view;
    }

    /**
     * 触发谷歌登录入口的点击
     */
    public void clickGoogleLogin(){
        // callOnClick runs the full onClick path, including the click stat and the agreement
        // check, without a touch.
        mGoogleLoginView.callOnClick();
    }

    /**
     * 隐藏谷歌登录入口
     */
    public void hideGoogleLogin(){
        mGoogleLoginView.setVisibility(View.GONE);
    }

    public void gotoNeedLoginForBindPage(AccountInfo info, SNSBindParameter parameter) {
        // Opens the login screen carrying both the bind parameter and the account info.
        startActivityForResult(SnsLoginIntents.makeLoginIntent(getActivity(), parameter, info),
                REQUEST_CODE_SNS_LOGIN);
    }

    @Override
    public void onClick(View v) {
        // The click is recorded before the agreement check, so refused clicks are still tracked.
        statClickSnsLogin();
        // An unchecked agreement shows a toast and stops here, before any platform is chosen.
        if (!isUserAgreementSelect()) {
            return;
        }
        final SNSPlatform type;
        if (v == mGoogleLoginView) {
            type = SNSPlatform.GOOGLE;
        } else if (v == mFaceBookLoginView) {
            type = SNSPlatform.FACEBOOK;
        } else if (v == mWXLoginView) {
            type = SNSPlatform.WEIXIN;
        } else {
            return;
        }
        // All sign-in work runs inside this Runnable, and only while checkAttachedActivityAlive
        // holds.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                if (checkAttachedActivityAlive()) {
                    // Clearing the previous dialog and cancelling a still-running check keeps one
                    // attempt live; tapping GOOGLE then FACEBOOK quickly cancels GOOGLE's task
                    // before FACEBOOK's replaces it.
                    if (mSNSLoadingDialog != null) {
                        mSNSLoadingDialog.dismissAllowingStateLoss();
                        mSNSLoadingDialog = null;
                    }
                    if (mCheckAppIsCanUseSnsLoginTask != null) {
                        mCheckAppIsCanUseSnsLoginTask.cancel(true);
                    }
                    mCheckAppIsCanUseSnsLoginTask =
                            SnsLoginHelper.createUiController(SNSLoginViewFragment.this.getContext(), type, 
                                    new SNSLoginController.SNSLoginControllerCallback() {
                        @Override
                        public void onError(SNSLoginController.ErrorCode errorCode, String msg) {
                            if (!isActivityAlive(TAG + "_onError")) {
                                return;
                            }
                            Logger.log(TAG, "error when use sns login");
                            // The error code is mapped to a message shown in a detail dialog under
                            // the sign-in error title.
                            showDetailMsgDialog(StringIds.sns_login_error, ErrorMessages.getErrorMessage(errorCode));
                        }

                        @Override
                        public void onServerError(SNSLoginController.ErrorCode errorCode, PassThroughErrorInfo responseError) {
                            if (!isActivityAlive(TAG + "_onServerError")) {
                                return;
                            }
                            Logger.log(TAG, "app can not use sns login");
                            // Server error details go to PassThroughErrorHandler; GOOGLE and
                            // FACEBOOK attempts also record an event.
                            PassThroughErrorHandler
                                    .handle(getActivity(), responseError);
                            if (type == SNSPlatform.GOOGLE || type == SNSPlatform.FACEBOOK) {
                                EventStatHelper.recordEvent(923575007);
                            }
                        }

                        @Override
                        public void onSuccess(boolean disableLogin) {
                            if (!isActivityAlive(TAG + "_onSuccess")) {
                                return;
                            }
                            // disableLogin is only logged; login runs with the clicked platform
                            // whatever its value.
                            Logger.log(TAG, "result = ," + disableLogin + "app can use sns login");
                            login(type);
                        }
                    });
                    // Reset at the start of each attempt; SNSLoginLeakCallback sets it true on
                    // success.
                    mLoginSuccess = false;
                    mLoginSNSType = type;
                }
            }
        });
    }

    public void login(SNSPlatform type) {
        // The dialog is shown before the sign-in starts; every SNSLoginLeakCallback outcome hides
        // it when the fragment is still alive, otherwise onDestroy does.
        mSNSLoadingDialog = new SimpleDialogFragment
                .AlertDialogFragmentBuilder(2)
                .setMessage(getString(StringIds.sns_loading))
                .create();
        // showAllowingStateLoss lets the dialog be shown even after the activity's state is saved,
        // where a plain commit would throw.
        mSNSLoadingDialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "SNSLoading");

        // A fresh callback per attempt holds this fragment weakly along with the platform.
        SnsLoginHelper.loginWithSnsCallback(getActivity(), mServiceId, type,
                new SNSLoginLeakCallback(this, type));
    }


    private boolean isUserAgreementSelect() {
        if (!isUserAgreedLicenseInContentFragment()) {
            ToastUtils.showToast(StringIds.user_agreement_not_selected);
            return false;
        }
        return true;
    }

    private void setupSNSFragmentInsets(View v) {
        // Insets are handled with parentPaddingMode on this view, which is both the target and the
        // padded view.
        EdgeToEdgeHelper.applyFragmentInsetsListener(this, v, v, EdgeToEdgeHelper.InsetsStrategies.parentPaddingMode);
    }

    private boolean isUserAgreedLicenseInContentFragment() {
        // Only a visible BaseFragment in android.R.id.content is asked; with no such fragment, or
        // a hidden one, the agreement counts as given.
        Fragment contentFragment = getActivity().getSupportFragmentManager().findFragmentById(
                android.R.id.content);
        if (contentFragment instanceof BaseFragment && contentFragment.isVisible()) {
            return ((BaseFragment) contentFragment).isUserAgreedLicense();
        }
        return true;
    }

    private void statClickSnsLogin() {
        final Fragment parentFragment = getParentFragment();
        if (parentFragment == null) {
            Logger.log(TAG, "statClickSnsLogin>>>has no parentFragment");
        } else {
            Logger.log(TAG, "statClickSnsLogin>>>parentFragmentName=" + parentFragment.getClass().getSimpleName());
            String actionId = null;
            // OneStepLoginFragment with exactly one account picks the first id and with more than
            // one the second; zero accounts leaves it null. PhoneTicketLoginFragment2 picks the
            // third, and any other parent leaves it null.
            if (parentFragment instanceof OneStepLoginFragment) {
                int accountCount = ((OneStepLoginFragment) parentFragment).getAccountCount();
                if (accountCount == 1) {
                    actionId = "593.27.0.1.17403";
                } else if (accountCount > 1) {
                    actionId = "593.28.0.1.17417";
                }
            } else if (parentFragment instanceof PhoneTicketLoginFragment2) {
                actionId = "593.29.0.1.17421";
            }
            // isEmpty also covers null, so parents without an id record nothing.
            if (!TextUtils.isEmpty(actionId)) {
                StatTracker.getInstance().trackEvent("click", actionId, "ref_tip", getReferrer());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops a pending check once the fragment is destroyed.
        if (mCheckAppIsCanUseSnsLoginTask != null) {
            mCheckAppIsCanUseSnsLoginTask.cancel(true);
            mCheckAppIsCanUseSnsLoginTask = null;
        }
        hideSNSLoading();
    }

    /**
     * Safe to call repeatedly: the null check and reset make a second call do nothing.
     */
    private void hideSNSLoading() {
        if (mSNSLoadingDialog != null) {
            mSNSLoadingDialog.dismissAllowingStateLoss();
            mSNSLoadingDialog = null;
        }
    }

    /**
     * 使用静态内保证不会发生内在泄漏
     */
    private static final class SNSLoginLeakCallback implements AccountLoginCallback {
        /**
         * Weak so a pending sign-in does not keep the fragment alive; every callback reads it once
         * and stops if it is gone.
         */
        private final WeakReference<SNSLoginViewFragment> fragmentRef;
        /**
         * Platform of this attempt, used for logs and for choosing which event to record.
         */
        private final SNSPlatform type;

        private SNSLoginLeakCallback(SNSLoginViewFragment fragment, SNSPlatform type) {
            fragmentRef = new WeakReference<>(fragment);
            this.type = type;
        }

        @Override
        public void onAuthCancel() {
            SNSLoginViewFragment fragment = fragmentRef.get();
            // Each callback starts with this guard: if the fragment was collected or its activity
            // is gone, nothing runs, not even hiding the dialog.
            if(fragment == null || !fragment.isActivityAlive(TAG + "_onAuthCancel")){
                return;
            }
            fragment.hideSNSLoading();
            // Cancel and error record the same events: one for WEIXIN, another shared by FACEBOOK
            // and GOOGLE.
            if (type == SNSPlatform.WEIXIN) {
                EventStatHelper.recordEvent(923575005);
            } else if (type == SNSPlatform.FACEBOOK || type == SNSPlatform.GOOGLE) {
                EventStatHelper.recordEvent(923575006);
            }
            Logger.log(TAG, "SNS auth " + type + " canceled");
        }

        @Override
        public void onAuthError() {
            SNSLoginViewFragment fragment = fragmentRef.get();
            if(fragment == null || !fragment.isActivityAlive(TAG + "_onAuthError")){
                return;
            }
            fragment.hideSNSLoading();
            Logger.log(TAG, "SNS auth " + type + " failed");

            if (type == SNSPlatform.WEIXIN) {
                EventStatHelper.recordEvent(923575005);
            } else if (type == SNSPlatform.FACEBOOK || type == SNSPlatform.GOOGLE) {
                EventStatHelper.recordEvent(923575006);
            }
        }

        @Override
        public void onLoginSuccess(AccountInfo d) {
            SNSLoginViewFragment fragment = fragmentRef.get();
            if(fragment == null || !fragment.isActivityAlive(TAG + "_onLoginSuccess")){
                return;
            }
            fragment.hideSNSLoading();
            Logger.log(TAG, "SNS auth " + type + " success: " + d);
            // The flag is set before onLoginSuccess runs, so code reached from it sees the attempt
            // as successful.
            fragmentRef.get().mLoginSuccess = true;
            // false is passed as the second argument of onLoginSuccess.
            fragment.onLoginSuccess(d, false);
        }

        @Override
        public void onLoginError(Throwable t) {
            SNSLoginViewFragment fragment = fragmentRef.get();
            if(fragment == null || !fragment.isActivityAlive(TAG + "_onLoginError")){
                return;
            }
            fragment.hideSNSLoading();

            Logger.logError(TAG, "SNS login failed", t);
            Context context = fragment.getContext();
            // Checked in this order: ServerResponseException goes to account-risk handling with
            // "passportapi", a redirect opens the bind page, a localized failure or IOException
            // shows a toast, and PassThroughException goes to the handler. Any other throwable is
            // only logged.
            if (t instanceof ServerResponseException) {
                fragment.handleAccountAuthRisk((ServerResponseException) t, "passportapi", false);
            } else if (t instanceof SnsLoginApi.RedirectToWebLoginException) {
                // The bind page is started from the fragment's context with the parameter carried
                // by the exception.
                context.startActivity(PassportPageIntent.getSNSBindPageIntent(context, ((SnsLoginApi.RedirectToWebLoginException) t).getBindParameter()));

            } else if (t instanceof SnsLoginApi.LocalizedLoginException) {
                ToastUtils.showToast(CommonResource.localized_login_error);
            } else if (t instanceof IOException) {
                ToastUtils.showToast(CommonResource.network_error);
            } else if (t instanceof PassThroughException) {
                PassThroughException exception = (PassThroughException) t;

                Logger.log(TAG, "errorcode=" + exception.getErrorCode() + "errormessage = " + t.getMessage());
                PassThroughErrorInfo passThroughErrorInfo = exception.getErrorInfo();
                // Without error info, or when the context is not an Activity, the raw message is
                // toasted; otherwise the handler gets a default title and message to use as a
                // fallback.
                if (passThroughErrorInfo == null || !(context instanceof Activity)) {
                    ToastUtils.showText(t.getMessage());
                } else {
                    PassThroughErrorHandler.handle((Activity) context, passThroughErrorInfo, new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                            .setTitle(context.getString(CommonResource.alert_title))
                            .setMessage(context.getString(CommonResource.default_error_message))
                            .build());
                }
            }
        }

        @Override
        public void onServiceUnavailable() {
            SNSLoginViewFragment fragment = fragmentRef.get();
            if(fragment == null || !fragment.isActivityAlive(TAG + "_onServiceUnavailable")){
                return;
            }
            fragment.hideSNSLoading();
            Logger.log(TAG, "SNS auth " + type + " service unavailable");
            // A plain alert whose confirm button has no listener, so it only closes the dialog.
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle(CommonResource.alert_title)
                    .setMessage(CommonResource.service_unavailable)
                    .setPositiveButton(StringIds.confirm, null)
                    .create().show();
        }
    }
}
