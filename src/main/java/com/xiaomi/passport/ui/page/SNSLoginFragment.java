/*
 * Shows a row of social-platform login icons and runs the third-party login started from one of
 * them. onCreateView inflates the layout and wires every icon to onClick, then onActivityCreated
 * reads the "sns_entrance" argument to reveal the listed icons and register them with
 * SNSAuthManager, so the views must exist before initVars runs. A click stores the chosen platform
 * in mLoginSNSType, asks for agreement consent when needed, and starts a check task whose callback
 * launches the platform login with this fragment as the AccountLoginCallback. The outcome then
 * arrives in onLoginSuccess, onLoginError, onAuthCancel, onAuthError or onServiceUnavailable, and
 * each failure reason is tagged with the platform for statistics.
 */
package com.xiaomi.passport.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.account.sns.master.SNSAuthManager;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.AccountToast;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.ui.view.PassportDialog;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import resources.ResourceIds;
import resources.LayoutIds;
import resources.CommonResource;

import account.error.ServerResponseException;
import login.callback.AccountLoginCallback;
import snslogin.SnsLoginHelper;
import snsapi.SnsLoginApi;
import passthrough.PassThroughException;

public class SNSLoginFragment extends BaseLoginFragment implements View.OnClickListener, AccountLoginCallback {
    private static final String TAG = "SNSLoginFragment";

    private ImageView mFacebookIcon;
    private ImageView mGoogleIcon;
    private ImageView mWeiboIcon;
    private ImageView mQQIcon;
    private ImageView mWechatIcon;
    private View mRootView;
    /**
     * Platform of the most recent click, set in onClick before the check starts; null until then,
     * which getLoginTypeStatName turns into "null".
     */
    private SNSPlatform mLoginSNSType;

    /**
     * Holds the pending check; checkUseSnsLogin cancels the previous task before replacing it, and
     * onDestroy cancels and clears it.
     */
    private CheckSnsLoginTask mCheckAppIsCanUseSnsLoginTask;

    /**
     * Bridges the check result back to the fragment through a WeakReference, so a pending check
     * does not keep the fragment alive; each callback does nothing once the fragment is gone or
     * its activity is no longer alive.
     */
    private static class SnsUsableCallback implements SNSLoginController.SNSLoginControllerCallback {
        private final WeakReference<SNSLoginFragment> mFragmentRef;
        private final SNSPlatform mSnsType;

        public SnsUsableCallback(SNSLoginFragment fragment, SNSPlatform snsType) {
            mFragmentRef = new WeakReference<>(fragment);
            mSnsType = snsType;
        }

        @Override
        public void onSuccess(boolean canUse) {
            SNSLoginFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.isActivityAlive()) {
                Logger.log(TAG, "result = " + canUse + "app can use sns login");
                // Starts the platform login with the fragment's mSid, the platform captured at
                // construction and the fragment as callback, so the login outcome lands in
                // onLoginSuccess or one of the error methods.
                SnsLoginHelper.loginWithSnsCallback(fragment.getActivity(), fragment.mSid, mSnsType, fragment);
            }
        }

        @Override
        public void onError(SNSLoginController.ErrorCode e, String errorMessage) {
            SNSLoginFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.isActivityAlive()) {
                Logger.log(TAG, "error when use sns login");
                // Maps the error code to a user-facing message through LoginAndRegisterController
                // and shows it as a toast.
                fragment.showToast(LoginAndRegisterController.convertErrorCodeToMessage(fragment.getContext(), e));
            }
        }

        @Override
        public void onServerError(SNSLoginController.ErrorCode e, PassThroughErrorInfo info) {
            SNSLoginFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.isActivityAlive()) {
                Logger.log(TAG, "app can not use sns login");
                // Hands the server-supplied error details to PassThroughErrorHandler without the
                // fallback title and message that onLoginError adds for a PassThroughException.
                PassThroughErrorHandler.handle(fragment.getActivity(), info);
            }
        }
    }

    /**
     * Each name must equal an SNSPlatform constant name exactly, because valueOf throws
     * IllegalArgumentException otherwise. Listed icons become visible, unlisted ones keep the
     * layout's visibility, and a null or empty list hides the whole root view. For example, ["QQ",
     * "WEIBO"] shows two icons and registers the set {QQ, WEIBO}.
     */
    private void initVars() {
        List<String> snsNames = getFullArguments().getStringArrayList("sns_entrance");
        if (snsNames != null && !snsNames.isEmpty()) {
            // The set drops duplicates, so a name listed twice is registered once, while its icon
            // is simply set visible twice.
            Set<SNSPlatform> activeSet = new HashSet<>();
            for (String name : snsNames) {
                activeSet.add(SNSPlatform.valueOf(name));
                switch (SNSPlatform.valueOf(name)) {
                    case WEIXIN:
                        mWechatIcon.setVisibility(View.VISIBLE);
                        break;
                    case WEIBO:
                        mWeiboIcon.setVisibility(View.VISIBLE);
                        break;
                    case QQ:
                        mQQIcon.setVisibility(View.VISIBLE);
                        break;
                    case GOOGLE:
                        mGoogleIcon.setVisibility(View.VISIBLE);
                        break;
                    case FACEBOOK:
                        mFacebookIcon.setVisibility(View.VISIBLE);
                        break;
                    // Reached for an SNSPlatform constant that has no icon here, so a new platform
                    // name in the argument list needs its own case and icon.
                    default:
                        throw new IllegalStateException("unknown sns type " + name);
                }
            }
            // Called only when the list has entries; a null or empty list skips the registration
            // and just hides the root view below.
            SNSAuthManager.setActiveSet(activeSet);
        }
        if (snsNames == null || snsNames.isEmpty()) {
            mRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Every one of the five ids must exist in the inflated layout; a missing one leaves its field
     * null and the following setOnClickListener call throws NullPointerException.
     */
    private void initViews(View view) {
        mFacebookIcon = (ImageView) view.findViewById(ResourceIds.facebook_icon);
        mGoogleIcon = (ImageView) view.findViewById(ResourceIds.google_icon);
        mWeiboIcon = (ImageView) view.findViewById(ResourceIds.weibo_icon);
        mQQIcon = (ImageView) view.findViewById(ResourceIds.qq_icon);
        mWechatIcon = (ImageView) view.findViewById(ResourceIds.wechat_icon);

        mFacebookIcon.setOnClickListener(this);
        mGoogleIcon.setOnClickListener(this);
        mWeiboIcon.setOnClickListener(this);
        mQQIcon.setOnClickListener(this);
        mWechatIcon.setOnClickListener(this);
    }

    /**
     * 开启一个异步任务检查是否可以进行sns登录，检查成功后开启第三方登录页面。
     */
    public void checkUseSnsLogin(SNSPlatform snsType) {
        // Cancels a check left from an earlier click before the reference is replaced by the new
        // task.
        if (mCheckAppIsCanUseSnsLoginTask != null) {
            mCheckAppIsCanUseSnsLoginTask.cancel(true);
        }

        mCheckAppIsCanUseSnsLoginTask = SnsLoginHelper.createUiController(getContext(), snsType, new SnsUsableCallback(this, snsType));
    }

    /**
     * Builds the statistics prefix "SNS-" plus the platform's shortName, or "SNS-null" before any
     * click; every failure reason recorded below starts with this prefix.
     */
    @Override
    protected String getLoginTypeStatName() {
        return "SNS-" + (mLoginSNSType == null ? "null" : mLoginSNSType.shortName);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the icon fields and mRootView are already set when initVars
        // uses them.
        initVars();
    }

    /**
     * Does nothing when the activity is gone or finishing. Otherwise the first matching exception
     * type wins: it records a failure reason prefixed by getLoginTypeStatName and then opens a
     * follow-up page or shows a message, and any unmatched type falls to the generic login-failed
     * text.
     */
    @Override
    public void onLoginError(Throwable throwable) {
        Logger.log(TAG, "SNS login error");
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (throwable instanceof ServerResponseException) {
                LoginFailedReasonHolder.set(getLoginTypeStatName() + "NeedNotificationException");
                String callback = ((ServerResponseException) throwable).getDescription();
                // The exception's description is passed as the callback of a passport API intent,
                // which is then started.
                Intent intent = AccountManagerHelper.get(getActivity()).getPassportApiIntent("passportapi", callback, null, null);
                getActivity().startActivity(intent);
            } else if (throwable instanceof SnsLoginApi.RedirectToWebLoginException) {
                LoginFailedReasonHolder.set(getLoginTypeStatName() + "RedirectToWebLoginException");
                // Opens the bind page with the bind parameter carried by the exception.
                getActivity().startActivity(PassportPageIntent.getSNSBindPageIntent(getActivity(), ((SnsLoginApi.RedirectToWebLoginException) throwable).getBindParameter()));
            } else if (throwable instanceof SnsLoginApi.LocalizedLoginException) {
                // The stored reason is the prefix plus the localized message text itself, the same
                // text that is then shown as a toast.
                LoginFailedReasonHolder.set(getLoginTypeStatName() + activity.getApplicationContext().getResources().getString(CommonResource.localized_login_error));
                AccountToast.showToastMessage(activity, CommonResource.localized_login_error);
            } else if (throwable instanceof IOException) {
                LoginFailedReasonHolder.set(getLoginTypeStatName() + activity.getApplicationContext().getResources().getString(CommonResource.network_error));
                AccountToast.showToastMessage(activity, CommonResource.network_error);
            } else if (throwable instanceof PassThroughException) {
                // Records two reasons: the prefix with the exception message, and the prefix with
                // the error code.
                LoginFailedReasonHolder.set(getLoginTypeStatName() + throwable.getMessage(), getLoginTypeStatName() + ((PassThroughException) throwable).getErrorCode());
                Logger.log(TAG, "errorcode=" + ((PassThroughException) throwable).getErrorCode() + "errormessage = " + throwable.getMessage());
                PassThroughErrorInfo errorInfo = ((PassThroughException) throwable).getErrorInfo();
                if (errorInfo != null) {
                    // Passes a second info built from the generic title and message resources
                    // alongside the server's own error info.
                    PassThroughErrorHandler.handle(activity, errorInfo,
                            new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                                    .setTitle(activity.getString(CommonResource.pass_through_error_title))
                                    .setMessage(activity.getString(CommonResource.pass_through_error_message))
                                    .build());
                } else {
                    // Without error info, the raw exception message is shown as the toast text.
                    AccountToast.showToastMessage(activity, throwable.getMessage());
                }
            } else {
                LoginFailedReasonHolder.set(getLoginTypeStatName() + activity.getApplicationContext().getResources().getString(CommonResource.login_failed));
                AccountToast.showToastMessage(activity, CommonResource.login_failed);
            }
        }
    }

    @Override
    public void onAuthCancel() {
        // Records the reason and logs only; nothing is shown to the user.
        LoginFailedReasonHolder.set(getLoginTypeStatName() + "AuthCancel");
        Logger.log(TAG, "SNS onAuthCancel");
    }

    @Override
    public void onAuthError() {
        LoginFailedReasonHolder.set(getLoginTypeStatName() + "AuthError");
        Logger.log(TAG, "SNS onAuthError");
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo) {
        Logger.log(TAG, "SNS login success");
        // Stores the pass token first, then finishes the activity with the account and the
        // mLoginAgreementAndPrivacy state.
        LoginAndRegisterController.storePassToken(getActivity(), accountInfo);
        LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo, mLoginAgreementAndPrivacy);
    }

    @Override
    public void onServiceUnavailable() {
        Logger.log(TAG, "SNS login service unavailable");
        // Shows a dialog whose confirm button has no listener attached.
        new PassportDialog(getContext())
                .setTitle(getString(CommonResource.service_unavailable_title))
                .setPositiveButton(getString(CommonResource.confirm), null)
                .setMessage(getString(CommonResource.service_unavailable_message)).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mRootView = inflater.inflate(LayoutIds.sns_login_fragment, container, false);
        initViews(mRootView);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending check and drops the reference; SnsUsableCallback still checks for a
        // dead fragment if a result arrives later.
        if (mCheckAppIsCanUseSnsLoginTask != null) {
            mCheckAppIsCanUseSnsLoginTask.cancel(true);
            mCheckAppIsCanUseSnsLoginTask = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for a view that is none of the five icons, and that null is then stored and
        // passed on to the check.
        SNSPlatform snsType = null;
        if (v == mFacebookIcon) {
            snsType = SNSPlatform.FACEBOOK;
        } else if (v == mGoogleIcon) {
            snsType = SNSPlatform.GOOGLE;
        } else if (v == mWeiboIcon) {
            snsType = SNSPlatform.WEIBO;
        } else if (v == mQQIcon) {
            snsType = SNSPlatform.QQ;
        } else if (v == mWechatIcon) {
            snsType = SNSPlatform.WEIXIN;
        }
        mLoginSNSType = snsType;
        // Without agreement consent, the check waits until the user confirms the dialog;
        // finalSnsType copies snsType because the anonymous listener needs an effectively final
        // variable.
        if (!mLoginUIAction.isUserAgreementSelected()) {
            final SNSPlatform finalSnsType = snsType;
            mLoginUIAction.showAgreementConfirmDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkUseSnsLogin(finalSnsType);
                }
            });
        } else {
            checkUseSnsLogin(snsType);
        }
    }

    /**
     * Returns the statistic parameters, taken from the login fragment shown in the
     * activity's fragment container when there is one.
     */
    @Override
    protected StatParams getStatParams() {
        // The cast requires the host to be an AccountLoginActivity and throws ClassCastException
        // in any other activity.
        AccountLoginActivity accountLoginActivity = (AccountLoginActivity) getActivity();
        FragmentManager fragmentManager = accountLoginActivity.getSupportFragmentManager();
        Fragment delegatedFragment = fragmentManager.findFragmentById(ResourceIds.fragment_container);
        // Default source name kept when the fragment container holds no BaseLoginFragment.
        String fromForStat = "其他方式登录页面";
        if (delegatedFragment instanceof BaseLoginFragment) {
            StatParams params = ((BaseLoginFragment) delegatedFragment).getStatParams();
            // Only the referring page name is taken from the delegate's params; the second field
            // of the returned params is always null.
            fromForStat = params.mFragmentRefName;
        }

        return new StatParams(fromForStat, null);
    }
}
