/*
 * Signs a user in with an account name and password, then acts on whichever result the login
 * controller reports: success, a risk notice, a captcha, a failure or a second login step. Launch
 * arguments can carry a ticket token, a flag that chooses the web-dialog path for a forgotten
 * password, or a name and password for one automatic login after registration. A captcha success
 * stores its tokens in fields that loginByPassword reads each time it builds params, and then it
 * retries with the same credentials. After a success, a risk notice or a second step, the entered
 * account, region and phone are saved to private preferences that the getters read back. The
 * controller is created in onCreate and destroyed in onDestroy, so login calls must happen between
 * the two.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.AccountUrls;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;
import com.xiaomi.passport.widget.PasswordView;

import common.Logger;

import security.verify.SecurityVerifyParam;
import security.verify.SecurityVerifyResult;
import security.verify.SimpleSecurityVerifyCallback;

import account.cloud.LoginIntentHelper;
import account.cloud.ViewAnimationUtils;

import account.error.ServerResponseException;

import controller.LoginUIController;

import app.ui.ViewIds;

public abstract class PasswordLoginBaseFragment extends BaseLoginFragment implements View.OnClickListener {
    private static final String TAG = "LoginBaseFragment";
    /**
     * Private preferences file holding the last-login values; saveLastLoginAccountName writes the
     * three keys below together, and each has its own getter.
     */
    private static final String PREF_NAME = "passport_login_account";
    private static final String PREF_LAST_LOGIN_ACCOUNT_NAME_KEY = "last_login_account_name";
    private static final String PREF_LAST_LOGIN_COUNTRY_ISO_KEY = "last_login_country_iso";
    private static final String PREF_LAST_LOGIN_PHONE_NUM_KEY = "last_login_phone_num";
    protected static final int REQUEST_DO_FORGOT_PASSWORD_IDENTITY = 0x100;
    protected static final int REQUEST_CODE_FOREIGN_LOGIN = 0x1000;

    protected EditText mAccountNameView;
    protected EditText mPhoneAccountNameView;

    protected PasswordView mAccountPwdView;
    protected Button mLoginButton;
    protected TextView mForgotPasswordView;
    protected View mSNSLoginView;

    /**
     * Set from the "extra_phone" argument in onCreate.
     */
    protected String mPhone;

    /**
     * Null until a captcha verification succeeds; after that, every later loginByPassword call
     * sends these three values, because they are only ever assigned in onVerifySuccess.
     */
    protected String mVerifyToken;
    /**
     * Set from the "extra_ticket_token" argument and passed with each login attempt.
     */
    protected String mTicketToken;

    protected String mCaptchaCode;
    protected String mCaptchaIck;

    /**
     * Passed to CountryCodeData.getIsoByPhoneNumber when the region of the last login is saved.
     */
    private CountryCodeData.CountryData mPhoneNumberData;
    private boolean mAutoLogin = false;
    /**
     * Read only when auto-login is off; when true, the forgot-password action shows a dialog
     * instead of starting an activity.
     */
    private boolean mFindPasswordOnPc;
    protected TextView mRegionIsoView;

    private LoginUIController mLoginUIController;

    /**
     * Calls the statistics hook first, then takes one of two paths. The activity check guards
     * against the fragment losing its activity before blockingForCheckFindDevice runs the
     * runnable, which starts the intent with request code 4097.
     */
    protected void clickForgetPwd() {
        statClickForgotPassword();

        if (mFindPasswordOnPc) {
            showFindPasswordOnWebDialog();
        } else {
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    if (!checkAttachedActivityAlive()) {
                        return;
                    }
                    Intent intent = LoginIntentHelper.createLoginIntent(getActivity());
                    startActivityForResult(intent, 4097);
                }
            });
        }
    }

    /**
     * The cancel button has a null listener, so it only dismisses the dialog; confirm closes the
     * host activity with RESULT_OK.
     */
    private void showFindPasswordOnWebDialog() {
        SimpleDialogFragment alertDialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(StringIds.find_password_on_web_title)).setMessage(getString(StringIds.find_password_on_web_message))
                .create();
        alertDialogFragment.setNegativeButton(StringIds.find_password_cancel, null);
        alertDialogFragment.setPositiveButton(StringIds.find_password_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishOnResult(Activity.RESULT_OK);
            }
        });
        alertDialogFragment.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "FindPassword");
    }

    /**
     * Sets the host activity's result and closes it.
     */
    protected void finishOnResult(int result) {
        Activity activity = getActivity();
        // Does nothing when the fragment is detached, so late callbacks cannot throw here.
        if (activity != null) {
            activity.setResult(result);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the arguments are read because autoLoginForRegisterSuccess calls
        // loginByPassword, which needs the controller; swapping these steps would make auto-login
        // dereference null.
        mLoginUIController = new LoginUIController(getActivity());

        Bundle extra = getArguments();
        // With no arguments, the fields keep their defaults: no phone, no ticket token, auto-login
        // off and mFindPasswordOnPc false.
        if (extra == null) {
            return;
        }
        mPhone = extra.getString("extra_phone");
        mTicketToken = extra.getString("extra_ticket_token");
        mAutoLogin = extra.getBoolean("extra_auto_login", false);
        // mFindPasswordOnPc is not read on the auto-login path, so it stays false there.
        if (mAutoLogin) {
            autoLoginForRegisterSuccess();
        } else {
            mFindPasswordOnPc = extra.getBoolean("extra_find_pwd_on_pc", false);
        }
    }

    /**
     * Reads the name and password before removing them. Removing "extra_auto_login" makes a later
     * onCreate with the same bundle read false, so the automatic login runs only once and the
     * password does not stay in the arguments.
     */
    private void autoLoginForRegisterSuccess() {
        Bundle extra = getArguments();
        final String name = extra.getString("extra_auto_login_name");
        final String password = extra.getString("extra_auto_login_pwd");
        extra.remove("extra_auto_login");
        extra.remove("extra_auto_login_name");
        extra.remove("extra_auto_login_pwd");
        loginByPassword(name, password, mServiceId);
    }

    @Override
    public void onClick(View v) {
        // A click counts as login either when it is the stored button or when the view has the
        // login_action id.
        if (v == mLoginButton || v.getId() == ViewIds.login_action) {
            if (!isUserAgreedLicense()) {
                // make the user aware that the license has not been accepted
                if (getLicenseTextView() != null) {
                    ViewAnimationUtils.animateView(getActivity(), getLicenseTextView());
                }
                return;
            }

            // Reset before each attempt; only the success callback sets it to TRUE.
            mLoginSuccess = Boolean.FALSE;
            SystemHelper.toggleSoftInput(getContext(), mLoginButton, false);

            checkLoginParamsAndStartLogin();
        } else if (v == mForgotPasswordView) {
            clickForgetPwd();
        }
    }

    /**
     * An empty name puts focus and an error on the name field. An empty result from
     * validatePassword(true) stops the attempt with no further action here. Both fields are read
     * before the check so the runnable captures fixed values.
     */
    protected void checkLoginParamsAndStartLogin() {
        final String username = mAccountNameView.getText().toString();
        if (TextUtils.isEmpty(username)) {
            mAccountNameView.requestFocus();
            mAccountNameView.setError(getString(StringIds.empty_user_name));
            return;
        }

        final String pwd = mAccountPwdView.validatePassword(true);
        if (TextUtils.isEmpty(pwd)) {
            return;
        }

        // The login only starts when blockingForCheckFindDevice runs this runnable.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByPassword(username, pwd, mServiceId);
            }
        });
    }

    protected void statClickForgotPassword() {
        // nothing by default
    }

    /**
     * Builds the params from the given credentials plus the current token and captcha fields. A
     * captcha retry calls this method again with the same userId and pwd, so it sends the updated
     * fields.
     */
    protected void loginByPassword(final String userId, final String pwd, final String serviceId) {
        PasswordLoginParams params = new PasswordLoginParams.Builder().setUserId(userId).setVerifyToken(mVerifyToken).setCaptchaCode(mCaptchaCode)
                .setCaptchaIck(mCaptchaIck).setPassword(pwd).setServiceId(serviceId).setTicketToken(mTicketToken).build();
        mLoginUIController.loginByPassword(params, new LoginUIController.LoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                // The success flag and the statistic are recorded before the activity check, so
                // they are set even when the activity is gone.
                mLoginSuccess = Boolean.TRUE;
                statLoginByPassword(true, null);

                if (!checkAttachedActivityAlive()) {
                    Logger.log(TAG, "attached activity is not alive");
                    return;
                }

                PasswordLoginBaseFragment.this.onLoginSuccess(accountInfo, true);
                // Saved after the success is handed on. The saved account text comes from the
                // views, not from userId.
                saveLastLoginAccountName(userId);
            }

            @Override
            public void onNeedNotification(String tip, ServerResponseException e) {
                if (!checkAttachedActivityAlive()) {
                    Logger.log(TAG, "attached activity is not alive");
                    return;
                }

                handleAccountAuthRisk(e, tip, true);
                saveLastLoginAccountName(userId);
            }

            @Override
            public void onNeedCaptchaCode(String captchaUrl, String captchaIck) {
                if (!checkAttachedActivityAlive()) {
                    Logger.log(TAG, "attached activity is not alive");
                    return;
                }

                // The verifier gets the base URL, the captcha URL from the server and the
                // voice-code URL, tagged with the action "pwd-login".
                beginSecurityVerify(captchaIck,
                        new SecurityVerifyParam.Builder().setCaptchaUrls(AccountConstants.URL_BASE, captchaUrl, AccountUrls.loginVoiceCodeUrl)
                                .setAction("pwd-login").build(),
                        new SimpleSecurityVerifyCallback() {
                    @Override
                    public void onVerifySuccess(SecurityVerifyResult svr) {
                        // The new tokens go into fields, and loginByPassword rebuilds the
                        // params with the account and password just tried, so the retry sends them.
                        mVerifyToken = svr.verifyToken;
                        mCaptchaCode = svr.captchaInputValue;
                        mCaptchaIck = svr.captchaIconKey;
                        loginByPassword(userId, pwd, serviceId);
                    }
                });
            }

            @Override
            public void onLoginFailed(int resultCode, boolean hasSid, PassThroughErrorInfo errorInfo) {
                if (!checkAttachedActivityAlive()) {
                    Logger.log(TAG, "attached activity is not alive");
                    return;
                }

                // resultCode is a string resource id, so it is used both as the message text and
                // to pick the no-password case.
                String errorDes = getString(resultCode);
                String title = getString(StringIds.login_failed_title);
                // The statistic cause prefers the server's description. With errorInfo null or an
                // empty description, the cause is "onLoginFailed: " plus the text of resultCode.
                statLoginByPassword(false, "onLoginFailed: " + ((errorInfo == null || TextUtils.isEmpty(errorInfo.getDescription())) ? getString(resultCode) : errorInfo.getDescription()));
                if (resultCode == StringIds.no_password_user_message) {
                    showNoPwdUserDialog();
                } else {
                    // When hasSid is true, the fallback message is prefixed with the service id,
                    // as "<serviceId>: <error text>".
                    PassThroughErrorHandler.handle(getActivity(), errorInfo,
                            new PassThroughErrorInfo.Builder().setTitle(title).
                                    setMessage(hasSid ? mServiceId + ": " + errorDes : errorDes).build());
                }
            }

            @Override
            public void onLoginByStep2(Step2LoginParams loginParams) {
                if (!checkAttachedActivityAlive()) {
                    Logger.log(TAG, "attached activity is not alive");
                    return;
                }

                // Hands the server's step-one data to a second-step input screen.
                gotoLoginStep2(loginParams.userId, loginParams.countryIso, loginParams.metaLoginData, loginParams.serviceId,
                        loginParams.step1Token);
                saveLastLoginAccountName(userId);
            }

        });

    }

    /**
     * The positive button opens phone-ticket login with this fragment's current arguments, which
     * no longer hold the removed auto-login keys.
     */
    private void showNoPwdUserDialog() {
        SimpleDialogFragment alertDialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(StringIds.login_failed_title)).setMessage(getString(StringIds.no_password_user_message))
                .create();
        alertDialogFragment.setPositiveButton(StringIds.login_by_phone_ticket, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PhoneTicketLoginFragment2 loginFragment = PhoneTicketLoginFragment2.
                        newInstance(getArguments());
                SystemHelper.addFragment(getActivity(), loginFragment, false);
            }
        });
        alertDialogFragment.setNegativeButton(android.R.string.cancel, null);
        alertDialogFragment.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "no password user");
    }

    protected void statLoginByPassword(boolean succeed, String cause) {
        // nothing by default
    }

    /**
     * metaLoginData must be non-null, and this fragment's view must have a ViewGroup parent. The
     * second-step fragment is added to that parent's container.
     */
    protected void gotoLoginStep2(String userId, String countryIso, MetaLoginData metaLoginData, String serviceId,
                                  String step1Token) {
        LoginStep2InputFragment fragment = LoginStep2InputFragment.getLoginStep2InputFragment(userId, countryIso,
                metaLoginData.sign, metaLoginData.qs, metaLoginData.callback, serviceId, step1Token, mOnLoginInterface, mOnSetupGuide);
        SystemHelper.addFragmentInContainer(getActivity(), fragment, false, ((ViewGroup) getView().getParent()).getId());
    }

    @Override
    public void onDestroy() {
        // The null check lets this run safely if the controller was never created; nulling drops
        // the reference once it is destroyed.
        if (mLoginUIController != null) {
            mLoginUIController.destroy();
            mLoginUIController = null;
        }
        super.onDestroy();
    }

    private void saveLastLoginAccountName(String userId) {
        // Needs an attached activity, since getActivity() is dereferenced.
        SharedPreferences sp = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each key is written only when its view exists, so a layout without the phone or region
        // view leaves that key as saved before.
        if(mAccountNameView != null) {
            editor.putString(PREF_LAST_LOGIN_ACCOUNT_NAME_KEY, mAccountNameView.getText().toString());
        }
        if(mRegionIsoView != null) {
            // The region is derived from userId, not from the region view's text.
            editor.putString(PREF_LAST_LOGIN_COUNTRY_ISO_KEY, CountryCodeData.getIsoByPhoneNumber(
                    userId, mPhoneNumberData));
        }
        if (mPhoneAccountNameView != null) {
            editor.putString(PREF_LAST_LOGIN_PHONE_NUM_KEY, mPhoneAccountNameView.getText().toString());
        }
        // apply() writes asynchronously, so a read right afterwards may still see the old file
        // contents on disk, though the in-memory preferences are already updated.
        editor.apply();
    }

    /**
     * Returns null when nothing has been saved; needs an attached activity, like the two getters
     * below.
     */
    protected String getLastLoginAccountName() {
        SharedPreferences sp = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_LAST_LOGIN_ACCOUNT_NAME_KEY, null);
    }

    protected String getLastLoginCountryISO() {
        SharedPreferences sp = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_LAST_LOGIN_COUNTRY_ISO_KEY, null);
    }

    protected String getLastLoginPhoneNum() {
        SharedPreferences sp = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return sp.getString(PREF_LAST_LOGIN_PHONE_NUM_KEY, null);
    }

    /**
     * By default, the login screen's initial user id is the last saved account name; subclasses
     * can override this.
     */
    protected String initLoginUserId() {
        return getLastLoginAccountName();
    }

}
