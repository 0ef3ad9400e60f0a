/*
 * Password login screen for one phone number, with a link to reset the password and, when allowed,
 * a link to log in with an SMS verification code instead. newInstance packs the phone, region and
 * country code into the arguments, onCreate reads them back, and onInflateView builds the view and
 * the link text. The login button leads to checkLoginParamsAndStartLogin, which hands the password
 * to the base class login. The code link runs sendPhoneVerifyCode, which may loop through a
 * captcha check. Once a code is sent, it replaces this screen with PhoneTicketLoginFragment,
 * carrying the same data and the original page start time.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.AccountUrls;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment;
import com.xiaomi.passport.widget.PasswordView;

import loginconfig.LoginRegisterTypeHolder;

import controller.LoginUIController;

import errors.ErrorMessages;

import common.Logger;

import request.SmsRequest;

import metrics.stats.StatTracker;

import account.cloud.ToastUtils;

import security.verify.SecurityVerifyParam;
import security.verify.SecurityVerifyResult;
import security.verify.SimpleSecurityVerifyCallback;

public class InputPhoneLoginPasswordFragment extends PasswordLoginBaseFragment {
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_LOCALE_REGION = "locale_region";
    private static final String KEY_LOGIN_PHONE = "login_phone";
    private static final String TAG = "InputPhoneLoginPasswordFragment";
    /**
     * Read with getInt, so a missing key gives 0.
     */
    private int mCountryCode;
    private String mLocaleRegion;
    private String mLoginPhone;
    /**
     * Created on the first code request and reused for captcha retries; onDestroy releases it only
     * if it was created.
     */
    protected LoginUIController mLoginUIController;

    /**
     * Every callback first checks that the attached activity is still alive and only logs a
     * warning if it is not, since the reply can arrive after the screen is gone. Otherwise each
     * callback ends the running security check. Passing nulls makes a first request without a
     * captcha; the captcha callback calls back in with the solved values.
     */
    private void sendPhoneVerifyCode(String captchaInputValue, String captchaIconKey, String verifyToken) {
        if (this.mLoginUIController == null) {
            this.mLoginUIController = new LoginUIController(getActivity());
        }
        this.mLoginUIController.sendVerifyCode(new SmsRequest.Builder().phone(this.mLoginPhone).setUserId((String) null).serviceId(this.mServiceId).setTicket((String) null).setCaptcha(captchaInputValue, captchaIconKey).setVerifyToken(verifyToken).build(), new PhoneLoginController.SendCodeCallback() {
            @Override
            public void onActivatorTokenExpired() {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                } else {
                    InputPhoneLoginPasswordFragment.this.finishSecurityVerify();
                }
            }

            @Override
            public void onNeedCaptchaCode(String captchaUrl, String captchaType) {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                } else {
                    // Starts the captcha check for the ticket-login action. On success the request
                    // is sent again with the captcha input, icon key and verify token, and this
                    // repeats for as long as the server asks for a captcha.
                    InputPhoneLoginPasswordFragment.this.beginSecurityVerify(captchaType, new SecurityVerifyParam.SecurityVerifyParamBuilder().setCaptchaUrlParts(AccountConstants.MAN_MACHINE_ACTION, captchaUrl, AccountUrls.loginVoiceCodeUrl).setManMachineAction("ticket-login").build(), new SimpleSecurityVerifyCallback() {
                        @Override
                        public void onVerifySuccess(SecurityVerifyResult securityVerifyResult) {
                            InputPhoneLoginPasswordFragment.this.sendPhoneVerifyCode(securityVerifyResult.captchaInputValue, securityVerifyResult.captchaIconKey, securityVerifyResult.verifyToken);
                        }
                    });
                }
            }

            @Override
            public void onPhoneNumInvalid() {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                    return;
                }
                InputPhoneLoginPasswordFragment.this.finishSecurityVerify();
                InputPhoneLoginPasswordFragment.this.showDetailMsgDialog(StringIds.send_code_failed_title, ErrorMessages.ERROR_INVALID_PHONE_NUM.messageId);
            }

            @Override
            public void onSMSReachLimit() {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                    return;
                }
                InputPhoneLoginPasswordFragment.this.finishSecurityVerify();
                // The limit message resource is a format string, so it must take one integer
                // argument.
                InputPhoneLoginPasswordFragment.this.showDetailMsgDialog(StringIds.send_code_failed_title, String.format(InputPhoneLoginPasswordFragment.this.getResources().getString(ErrorMessages.ERROR_SEND_PHONE_VCODE_REACH_LIMIT.messageId), new Object[]{24}));
            }

            @Override
            public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String errorMessage) {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                    return;
                }
                InputPhoneLoginPasswordFragment.this.finishSecurityVerify();
                InputPhoneLoginPasswordFragment.this.showDetailMsgDialog(StringIds.send_code_failed_title, ErrorMessages.getMessage(errorCode));
            }

            @Override
            public void onSentSuccess(int code) {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                    return;
                }
                // The toast is shown before this screen is replaced by the code-entry screen, and
                // the security check is ended last.
                ToastUtils.showToastWithDuration(StringIds.verify_code_sent, 1);
                InputPhoneLoginPasswordFragment.this.switchToInputTicketLoginFragment();
                InputPhoneLoginPasswordFragment.this.finishSecurityVerify();
            }

            @Override
            public void onServerError(PhoneLoginController.ErrorCode errorCode, String errorMessage, PassThroughErrorInfo passThroughErrorInfo) {
                if (!InputPhoneLoginPasswordFragment.this.checkAttachedActivityAlive()) {
                    Logger.warn(InputPhoneLoginPasswordFragment.TAG, "attached activity is not alive");
                    return;
                }
                InputPhoneLoginPasswordFragment.this.finishSecurityVerify();
                // The handler receives both the server's pass-through error info and a locally
                // built one holding the send-failed title and the mapped message.
                PassThroughErrorHandler.handle(InputPhoneLoginPasswordFragment.this.getActivity(), passThroughErrorInfo, new PassThroughErrorInfo.PassThroughErrorInfoBuilder().setTitle(InputPhoneLoginPasswordFragment.this.getString(StringIds.send_code_failed_title)).setMessage(ErrorMessages.getMessage(errorCode)).build());
            }
        });
    }

    /**
     * Appends label as a clickable link that calls runnable, unless the builder's text already
     * contains it anywhere, even inside another label. The span covers only the appended text:
     * with 20 characters already present and a 5-character label, it spans 20 to 25. Flag 33 is
     * Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not included.
     */
    private void setAccountOperationClickSpan(SpannableStringBuilder spannableStringBuilder, String label, final Runnable runnable) {
        if (!spannableStringBuilder.toString().contains(label)) {
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(label);
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    runnable.run();
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    // Link style: no underline and the operation_link colour, resolved with no
                    // theme.
                    textPaint.setUnderlineText(false);
                    textPaint.setColor(InputPhoneLoginPasswordFragment.this.getResources().getColor(ColorRes.operation_link, null));
                }
            }, length, label.length() + length, 33);
        }
    }

    /**
     * Reuses this fragment's own argument bundle, so every extra given to newInstance carries
     * over, and adds the phone, region and country code under the extra_ keys. The country code is
     * passed as text, e.g. 86 becomes "86". The same Bundle object ends up as the arguments of
     * both fragments.
     */
    private void switchToInputTicketLoginFragment() {
        Fragment phoneTicketLoginFragment = new PhoneTicketLoginFragment();
        Bundle arguments = getArguments();
        arguments.putString("extra_phone", this.mLoginPhone);
        arguments.putString("extra_build_region_info", this.mLocaleRegion);
        arguments.putString("extra_build_country_code", String.valueOf(this.mCountryCode));
        // Carries the original start time, so the next screen's login timing covers both pages.
        fillOriginalPageStartTsMs(arguments);
        phoneTicketLoginFragment.setArguments(arguments);
        SystemHelper.addFragment(getActivity(), phoneTicketLoginFragment, false);
    }

    @Override
    protected void checkLoginParamsAndStartLogin() {
        // The password is read before blockingForCheckFindDevice runs, so the login uses the value
        // present at the click.
        final String password = this.mAccountPwdView.getPassword();
        // An empty password returns here without starting login or showing anything.
        if (!TextUtils.isEmpty(password)) {
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    InputPhoneLoginPasswordFragment.this.loginByPassword(InputPhoneLoginPasswordFragment.this.mLoginPhone, password, InputPhoneLoginPasswordFragment.this.mServiceId);
                }
            });
        }
    }

    @Override
    public String getLoginTypeStatName() {
        // Being non-empty, this lets BaseLoginFragment report its timing stat once an outcome is
        // set.
        return "\u624b\u673a\u53f7\u5bc6\u7801";
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, which newInstance guarantees.
        this.mLoginPhone = getArguments().getString("login_phone");
        this.mLocaleRegion = getArguments().getString(KEY_LOCALE_REGION);
        this.mCountryCode = getArguments().getInt(KEY_COUNTRY_CODE);
        // Tracked on every onCreate, so a recreated fragment records another view.
        StatTracker.getInstance().track("view", "593.102.0.1.25898");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginUIController loginUIController = this.mLoginUIController;
        if (loginUIController != null) {
            loginUIController.release();
        }
    }

    @Override
    public View onInflateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(LayoutRes.fragment_input_phone_password, container, false);
        ((TextView) rootView.findViewById(IdRes.phone_hint)).setText(String.format(getString(StringIds.input_password_for_phone), new Object[]{this.mLoginPhone}));
        this.mAccountPwdView = (PasswordView) rootView.findViewById(IdRes.password_view);
        this.mLoginButton = (Button) rootView.findViewById(IdRes.login_button);
        // This fragment handles the login button click itself.
        this.mLoginButton.setOnClickListener(this);
        TextView textView = (TextView) rootView.findViewById(IdRes.account_operations);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        setAccountOperationClickSpan(spannableStringBuilder, getString(StringIds.forget_password), new Runnable() {
            @Override
            public void run() {
                InputPhoneLoginPasswordFragment.this.clickForgetPwd();
            }
        });
        // The code-login link and its separator appear only when verification-code login is
        // allowed; otherwise only the forget-password link is shown.
        if (LoginRegisterTypeHolder.getInstance().isPhoneVerifyCodeAllowed()) {
            spannableStringBuilder.append("  |  ");
            setAccountOperationClickSpan(spannableStringBuilder, getString(StringIds.login_by_verify_code), new Runnable() {
                @Override
                public void run() {
                    StatTracker.getInstance().track("click", "593.102.0.1.25900");
                    InputPhoneLoginPasswordFragment.this.sendPhoneVerifyCode((String) null, (String) null, (String) null);
                }
            });
        }
        textView.setText(spannableStringBuilder);
        textView.setMovementMethod(miuix.androidbasewidget.widget.l_2.getInstance());
        setCompatActivityActionBarSubTitle(getString(StringIds.password_login_subtitle));
        return rootView;
    }

    @Override
    protected void statLoginByPassword(boolean success, String cause) {
        // The result is 1 for success and 2 for failure; an empty cause is sent as "None".
        StatTracker.getInstance().track("click", "593.102.0.1.25899", "result", success ? 1 : 2, "extra_string", TextUtils.isEmpty(cause) ? "None" : cause);
    }

    public static InputPhoneLoginPasswordFragment newInstance(String loginPhone, String localeRegion, int countryCode, Bundle extras) {
        Bundle args = new Bundle();
        // Extras are copied first, so the phone, region and country code set below replace any
        // same-named keys in them.
        if (extras != null) {
            args.putAll(extras);
        }
        args.putString("login_phone", loginPhone);
        args.putString(KEY_LOCALE_REGION, localeRegion);
        args.putInt(KEY_COUNTRY_CODE, countryCode);
        InputPhoneLoginPasswordFragment inputPhoneLoginPasswordFragment = new InputPhoneLoginPasswordFragment();
        inputPhoneLoginPasswordFragment.setArguments(args);
        return inputPhoneLoginPasswordFragment;
    }
}
