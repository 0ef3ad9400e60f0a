/*
 * Shows a login form that takes an account ID or phone number plus a password, checks the input,
 * and starts a password login through LoginAndRegisterController, with the outcome handled by an
 * inner callback. When the arguments carry a phone number, initVars fills in and locks the ID
 * field and stores the country code, which login and getLoginId then use as a prefix. Views are
 * bound in onCreateView, and settings and arguments are applied in onActivityCreated, so the
 * fields exist before they are configured. At most one login task is held in mLoginTask: each new
 * attempt cancels the previous one, and onDestroyView cancels it too.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.utils.AccountToast;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.ui.view.AgreementView;
import com.xiaomi.passport.ui.view.EditTextGroupView;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.PhoneCountryCodes;

import login.callback.ContextLoginCallback;

import java.util.Locale;

import res.CommonResource;
import res.LayoutIds;
import res.ResourceIds;

public class PasswordLoginFragment extends BaseLoginFragment implements View.OnClickListener {

    public static final String KEY_STRING_LOGIN_PHONE_NUMBER = "login_phone_number";
    public static final String KEY_INT_LOGIN_COUNTRY_CODE = "login_country_code";

    private EditTextGroupView mEtgvLoginId;
    private EditTextGroupView mEtgvPassword;
    private AgreementView mAgreementView;
    private TextView mTvFindPassword;
    private CheckSnsLoginTask mLoginTask;
    /**
     * Zero means no country code: login then passes an empty prefix and getLoginId sends the typed
     * text unchanged. It is set only in initVars, where a missing country-code argument also
     * yields 0 through the getInt default.
     */
    private int mCountryCode;
    /**
     * Time in milliseconds of the last accepted login click; 0 means no click has been accepted
     * yet.
     */
    private long mLastClickLoginBtn = 0;

    private Button mBtnLogin;
    private TextView mTvVerifyCodeLogin;
    private TextView mTvGotoH5Register;

    private View mDivider1;
    private View mDivider2;
    private Flow mFlow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(LayoutIds.LAYOUT_PASSWORD_LOGIN_FRAGMENT, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    protected BaseFragment.StatParams getStatParams() {
        return new BaseFragment.StatParams("\u5bc6\u7801\u767b\u5f55\u9875\u9762", getString(CommonResource.THIRD_PART_ANALYTICS_SCREEN_NAME));
    }

    @Override
    protected String getLoginTypeStatName() {
        Bundle args = getFullArguments();
        // Uses the same argument key as initVars, so the ID-password name is reported whenever no
        // phone number was passed in.
        String loginId = args.getString(KEY_STRING_LOGIN_PHONE_NUMBER, null);
        if (loginId != null) {
            // Phone-password
            return "\u624b\u673a\u53f7-\u5bc6\u7801";
        } else {
            // ID-password
            return "ID-\u5bc6\u7801";
        }
    }

    @Override
    public boolean isUserAgreementSelected() {
        return mAgreementView.isUserAgreedProtocol();
    }

    @Override
    public String getAgreements() {
        return mAgreementView.getAppAgreement();
    }

    /**
     * Set the state of checkbox: "I have read the user agreement and privacy policy" in {@link
     * #mAgreementView}.
     */
    @Override
    public void setUserAgreementState(boolean selected) {
        mAgreementView.setUserAgreementSelected(selected);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initSettings();
        initVars();
    }

    private void initSettings() {
        mLoginUIAction.showSNSLoginFragment(true);
        mAgreementView.setLoginAgreementAndPrivacy(mLoginAgreementAndPrivacy);
        mAgreementView.updateUserAgreement(null);
        // When mNeedShowUserAgreement is false the agreement view is hidden, but onClick still
        // reads its checkbox state.
        mAgreementView.setVisibility(mNeedShowUserAgreement ? AgreementView.VISIBLE : AgreementView.GONE);
    }

    private void initVars() {
        Bundle args = getFullArguments();
        String loginId = args.getString(KEY_STRING_LOGIN_PHONE_NUMBER, null);
        if (loginId != null) {
            // getInt returns 0 when the key is absent, which the rest of the class treats as
            // having no prefix.
            mCountryCode = args.getInt(KEY_INT_LOGIN_COUNTRY_CODE);
            mEtgvLoginId.setInputText(args.getString(KEY_STRING_LOGIN_PHONE_NUMBER));
            mEtgvLoginId.setCountryCode(mCountryCode);
            // Locks the field so the login ID stays the phone number passed in the arguments.
            mEtgvLoginId.setEnabled(false);
        }
    }

    private void initViews(View contentView) {
        mEtgvLoginId = (EditTextGroupView) contentView.findViewById(ResourceIds.ETGV_LOGIN_ID);
        mEtgvPassword = (EditTextGroupView) contentView.findViewById(ResourceIds.ETGV_PASSWORD);
        mTvFindPassword = (TextView) contentView.findViewById(ResourceIds.TV_FIND_PASSWORD);
        mBtnLogin = (Button) contentView.findViewById(ResourceIds.BTN_LOGIN);
        mAgreementView = (AgreementView) contentView.findViewById(ResourceIds.AGREEMENT_VIEW);
        mTvVerifyCodeLogin = (TextView) contentView.findViewById(ResourceIds.TV_VERIFY_CODE_LOGIN);
        mTvGotoH5Register = (TextView) contentView.findViewById(ResourceIds.TV_GOTO_H5_REGISTER);
        mDivider1 = contentView.findViewById(ResourceIds.DIVIDER_1);
        mDivider2 = contentView.findViewById(ResourceIds.DIVIDER_2);

        mTvFindPassword.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvVerifyCodeLogin.setOnClickListener(this);
        mTvGotoH5Register.setOnClickListener(this);

        mFlow = contentView.findViewById(ResourceIds.Flow);
        // The link layout depends on the default locale language. Any language other than "zh"
        // hides both dividers and gives the Flow only the three link views. "zh" keeps the
        // dividers between the links, in the order register, divider, find password, divider, code
        // login.
        if (!TextUtils.equals("zh",Locale.getDefault().getLanguage())) {
            mDivider1.setVisibility(View.GONE);
            mDivider2.setVisibility(View.GONE);
            mFlow.setOrientation(1);
            mFlow.g(mTvGotoH5Register);
            mFlow.g(mTvFindPassword);
            mFlow.g(mTvVerifyCodeLogin);
        } else {
            mFlow.setWrapMode(2);
            mFlow.g(mTvGotoH5Register);
            mFlow.g(mDivider1);
            mFlow.g(mTvFindPassword);
            mFlow.g(mDivider2);
            mFlow.g(mTvVerifyCodeLogin);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTvVerifyCodeLogin) {
            statClick(CommonResource.PASSWORD_LOGIN_PAGE_CLICK_CODE_LOGIN_BUTTON);
            mLoginUIAction.gotoFragment(LoginFragmentType.INPUT_PHONE_NUMBER, null, false, false);
        } else if (v == mTvFindPassword) {
            statClick(CommonResource.PASSWORD_LOGIN_PAGE_CLICK_FIND_PASSWORD);
            Intent intent = PassportPageIntent.getFindPasswordPageIntent(getContext(), mExtBannerBiz);
            startActivity(intent);
        } else if (v == mTvGotoH5Register) {
            statClick(CommonResource.PASSWORD_LOGIN_PAGE_CLICK_REGISTER);
            Intent intent = PassportPageIntent.getRegisterPageIntent(getContext(), mSid, null, mExtBannerBiz);
            startActivity(intent);
        } else if (v == mBtnLogin) {
            // The throttle runs before validation, so a click that ends in an empty-field toast
            // still counts as the last accepted click.
            if (!checkLoginContinuousClick()) {
                // do not response if button was clicked more than once in short time.
                return;
            }
            statClick(CommonResource.PASSWORD_LOGIN_PAGE_CLICK_LOGIN_BUTTON);
            // The ID is checked before the password, so at most one toast appears for each click.
            if (TextUtils.isEmpty(mEtgvLoginId.getInputText())) {
                AccountToast.showToastMessage(getActivity(), CommonResource.PROMPT_PHONE_OR_ID_EMPTY);
                return;
            }
            if (TextUtils.isEmpty(mEtgvPassword.getInputText())) {
                AccountToast.showToastMessage(getActivity(), CommonResource.PROMPT_PASSWORD_EMPTY);
                return;
            }

            // With the agreement unchecked, login waits for the confirmation listener. That
            // listener ticks the box before calling login, so later clicks go straight to login.
            if (!mAgreementView.isUserAgreedProtocol()) {
                onCallAgreementConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAgreementView.setUserAgreementSelected(true);
                        login();
                    }
                });
            } else {
                login();
            }
        }
    }

    /**
     * Returns true for the first click. After that it rejects clicks that come less than 1000 ms
     * after the last accepted one. Example: a click is accepted at 5000; a click at 5600 is
     * rejected and the stored time stays 5000; a click at 6000 is accepted, because 1000 is not
     * less than 1000, and 6000 is stored. Rejected clicks never move the stored time.
     */
    private boolean checkLoginContinuousClick() {
        long currentTime;

        if (mLastClickLoginBtn <= 0) {
            mLastClickLoginBtn = System.currentTimeMillis();
            return true;
        }

        currentTime = System.currentTimeMillis();

        // do not response login to if time between two click is less than 1000ms.
        if ((currentTime - mLastClickLoginBtn) < 1000) {
            return false;
        }

        mLastClickLoginBtn = currentTime;
        return true;
    }

    private void login() {
        // Each callback path except onLoginSuccess's early return dismisses this dialog once the
        // attempt ends.
        mLoginLoadingDialog.show(CommonResource.PROMPT_LOGIN_LOADING);
        // Cancelling first keeps a single login in flight, so an older task's callback cannot race
        // the new one.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
        }

        // The login ID passed here is already prefixed by getLoginId, and the prefix is also
        // passed on its own. Both captcha arguments are null on the first attempt.
        mLoginTask = LoginAndRegisterController.loginIdPassword(getActivity(), getLoginId(),
                mEtgvPassword.getInputText(), mCountryCode == 0 ? "" : PhoneCountryCodes.getCountryCodePrefix(mCountryCode),
                mSid, null, null, new _LoginIdPasswordCallback(getContext()));
    }

    private String getLoginId() {
        // When mCountryCode is nonzero, the prefix from PhoneCountryCodes is put in front of the
        // typed text. Otherwise the typed text is used as is.
        return mCountryCode != 0 ? PhoneCountryCodes.getCountryCodePrefix(mCountryCode) + mEtgvLoginId.getInputText() : mEtgvLoginId.getInputText();
    }

    @Override
    public void onDestroyView() {
        // Cancels any running login when the views are torn down, because the callbacks work on
        // dialogs and views of this fragment.
        releaseVars();
        super.onDestroyView();
    }

    private void releaseVars() {
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
            mLoginTask = null;
        }
    }

    /**
     * Each handler returns early when the activity is gone. The failure paths record a reason in
     * LoginFailedReasonHolder before dismissing the loading dialog.
     */
    private class _LoginIdPasswordCallback extends ContextLoginCallback {

        private _LoginIdPasswordCallback(Context context) {
            super(context);
        }

        @Override
        public void onNeedCaptchaCode(boolean isFirstFailed, String captchaUrl) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set("NeedCaptchaCode");
            mLoginLoadingDialog.dismiss();
            // When a captcha is entered, the login is retried with the same ID, password and
            // prefix plus the captcha values, through a fresh callback and after cancelling the
            // current task.
            showCaptcha(captchaUrl, new OnCaptchaCallback() {
                @Override
                public void onCaptcha(String captCode, String captchaIck) {
                    // Checked again because the captcha result arrives later, when the activity
                    // may already be gone.
                    if (!isActivityAlive()) {
                        return;
                    }
                    mLoginLoadingDialog.show(CommonResource.PROMPT_LOGIN_LOADING);
                    if (mLoginTask != null)
                        mLoginTask.cancel(true);
                    mLoginTask = LoginAndRegisterController.loginIdPassword(getActivity(),
                            getLoginId(), mEtgvPassword.getInputText(), mCountryCode == 0 ? "" :
                                    PhoneCountryCodes.getCountryCodePrefix(mCountryCode),
                            mSid, captCode, captchaIck,
                            new _LoginIdPasswordCallback(PasswordLoginFragment.this.getContext()));
                }
            });
        }

        @Override
        public void onLoginFailed(String reason) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set(reason);
            mLoginLoadingDialog.dismiss();
            showToast(reason);
        }

        @Override
        public void onNeedNotification(String sid, String notificationUrl) {
            if (!isActivityAlive()) {
                return;
            }
            LoginFailedReasonHolder.set("NeedNotification");
            mLoginLoadingDialog.dismiss();
            // Uses the context kept by ContextLoginCallback to build the notification page intent,
            // which is then started in place of finishing the login.
            Intent notificationIntent = AccountManagerHelper.getInstance(context).newNotificationIntent("passportapi", notificationUrl, null, null);
            startActivity(notificationIntent);
        }

        @Override
        public void onLoginSuccess(AccountInfo accountInfo) {
            if (!isActivityAlive()) {
                return;
            }

            // The token is stored before finishing with the login result, and the dialog is
            // dismissed last.
            LoginAndRegisterController.storePassToken(getActivity(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(getActivity(), accountInfo,
                    mLoginAgreementAndPrivacy);
            mLoginLoadingDialog.dismiss();
        }

        @Override
        public void onServerError(SNSLoginController.ErrorCode errCode,
                                  PassThroughErrorInfo passThroughErrorInfo) {
            if (!isActivityAlive()) {
                return;
            }
            // Records the pass-through error code together with a message converted from errCode,
            // then leaves the default error handling to the superclass.
            LoginFailedReasonHolder.set(passThroughErrorInfo.getErrorCode(), LoginAndRegisterController.convertErrorCodeToMessage(context,errCode));
            mLoginLoadingDialog.dismiss();
            super.onServerError(errCode, passThroughErrorInfo);
        }

    }
}
