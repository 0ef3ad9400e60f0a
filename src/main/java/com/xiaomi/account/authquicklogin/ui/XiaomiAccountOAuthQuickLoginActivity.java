/*
 * Runs a one-tap login or authorization page for a caller that registered a session with
 * OAuthQuickLoginManager, and sends each reported outcome back through the caller's
 * IXiaomiAccountAuthResponse as a Bundle carrying a result code. onCreate validates the intent and
 * registers the session, and on failure falls back to the caller's own login intent. updateView
 * and checkAccount compare the account captured at start with the current one, opening
 * LoginActivity plus an account-change receiver when none is signed in. The login button runs a
 * background task that refreshes a service token and requests an auth code; its error branches
 * open token-resolution or SMS verification screens whose OK results restart the request.
 * onDestroy reports page-finished unless state was saved, unregisters the session, and cancels the
 * task and dialog.
 */
package com.xiaomi.account.authquicklogin.ui;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.authquicklogin.AuthErrorCode;
import com.xiaomi.account.authquicklogin.IXiaomiAccountAuthResponse;
import com.xiaomi.account.authquicklogin.OAuthQuickLoginManager;
import com.xiaomi.account.authquicklogin.OAuthQuickLoginRequestHelper;
import com.xiaomi.account.ui.BaseActivity;
import com.xiaomi.account.ui.LoginActivity;
import com.xiaomi.account.userverification.ui.UserVerificationActivity;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.ui.LicenseActivity;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.InvalidResponseException;
import broadcast.BroadcastUtils;

import com.xiaomi.accountsdk.utils.CloudCoder;
import common.Logger;
import util.DarkModeUtils;
import util.DensityUtils;

import app.error.ResultException;
import app.sms.SmsType;
import app.ui.DrawableIds;
import account.cloud.IntentUtils;
import account.cloud.EdgeToEdgeHelper;
import account.cloud.ToastUtils;
import account.cloud.UserInfoFormatter;
import account.cloud.ViewAnimationUtils;
import account.risk.LicenseHelper;
import com.xiaomi.account.privacy.PrivacyPolicyHelper;
import quicklogin.AuthCodeResult;
import quicklogin.QuickLoginListenerInfo;
import quicklogin.QuickLoginRequestInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;

import org.json.JSONException;

/**
 * 快速登录 ui
 */
public class XiaomiAccountOAuthQuickLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "XiaomiAccountOAuthQuickLoginActivity";

    public static final String ACTION = "com.xiaomi.account.action.ACTIVITY_XIAOMI_ACCOUNT_OAUTH_QUICK_LOGIN";

    /**
     * Bundle keys that carry mHasHandlePrivacy and mLicenseChecked across recreation; initParams
     * reads them back from the saved state.
     */
    private static final String EXTRA_HANDLE_PRIVACY = "extra_handle_privacy";
    private static final String EXTRA_LICENSE_CHECKED = "extra_license_checked";

    /**
     * Becomes true only after initParams succeeds in init, and is handed with the session to
     * unRegisterQuickLoginActivity in onDestroy.
     */
    private boolean mIsIllegalIntent = false;
    /**
     * Set by onSaveInstanceState; when true, onDestroy skips sending QUICK_LOGIN_PAGE_FINISHED and
     * passes the flag to the manager on unregistering.
     */
    private boolean mHasSaveInstanceState = false;

    /**
     * Request codes that onActivityResult uses to tell the login, service-token resolution and SMS
     * verification screens apart; any other code goes to super.
     */
    private static final int LOGIN_ACTIVITY_REQUEST_CODE = 2000;
    private static final int SERVICE_TOKEN_REQUEST_CODE = 3000;
    private static final int SMS_USER_VERIFICATION_REQUEST_CODE = 4000;

    private TextView mTvLicense;
    /**
     * Built and shown by checkPrivacyDialog, and dismissed and cleared in onDestroy.
     */
    private AlertDialog mPrivacyDialog;

    /**
     * 当前正在快速登录的用户
     */
    private Account mAccount;

    /**
     * 实例化快速登录时传过来的用户
     */
    private String mBindHashUserId;
    /**
     * Key used both to register this page with OAuthQuickLoginManager in initParams and to
     * unregister it in onDestroy.
     */
    private String mSession;  // session 失败，直接 finish, 不能设置 response, 没有意义
    /**
     * When true the page finishes right after delivering a successful auth code; otherwise it
     * stays open.
     */
    private boolean mFinishAfterLoginSuc;
    /**
     * Taken from the registration result; while null, callResponseResult sends nothing.
     */
    private IXiaomiAccountAuthResponse mAuthResponse;
    /**
     * initParams only returns true when this is non-null with type QUICK_LOGIN or AUTH_LOGIN, so
     * the view code reads it without null checks.
     */
    private QuickLoginRequestInfo mRequestIntentInfo;

    /**
     * other login
     */
    private Intent mOtherLoginIntent;
    /**
     * Defaults to true when the intent lacks the extra; controls whether the other-login button is
     * visible.
     */
    private boolean mIsShowOtherLoginBt;
    /**
     * Defaults to false; decides whether tapping the other-login button also finishes this page.
     */
    private boolean mIsFinishAfterClickOtherLoginBtn;

    /**
     * Holds the latest auth-code request; a new request cancels the previous one, and onDestroy
     * cancels it.
     */
    private CheckSnsLoginTask mAuthCodeTask;

    /**
     * 小米快速登录
     */
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private Button mBtnLogin;
    private View mLlLoginLoading;
    private Button mBtnOtherLogin;
    private CheckBox mCbLicense;
    /**
     * Both flags are restored from saved state; mLicenseChecked is applied to the checkbox in
     * initView.
     */
    private boolean mHasHandlePrivacy = false;
    private boolean mLicenseChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A destroy that follows a state save does not tell the caller the page finished.
        if (!mHasSaveInstanceState) {
            callResponseResult(AuthErrorCode.QUICK_LOGIN_PAGE_FINISHED);
        }

        OAuthQuickLoginManager.getInstance().unRegisterQuickLoginActivity(mSession, mIsIllegalIntent, mHasSaveInstanceState);

        // The receiver exists only if checkAccount(true) registered it before launching
        // LoginActivity.
        if (mAccountBroadCastReceiver != null) {
            unregisterReceiver(mAccountBroadCastReceiver);
        }

        if (mAuthCodeTask != null) {
            mAuthCodeTask.cancel(true);
            mAuthCodeTask = null;
        }

        if (mPrivacyDialog != null) {
            mPrivacyDialog.dismiss();
            mPrivacyDialog = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.log(TAG, "onSaveInstanceState>>>");
        super.onSaveInstanceState(outState);
        mHasSaveInstanceState = true;
        outState.putBoolean(EXTRA_HANDLE_PRIVACY, mHasHandlePrivacy);
        outState.putBoolean(EXTRA_LICENSE_CHECKED, mLicenseChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the account whenever the page returns to the foreground; false means a changed
        // account finishes the page with ACCOUNT_CHANGED but no login screen is launched from
        // here.
        checkAccount(false);
    }

    /**
     * Created and registered only when checkAccount(true) finds no signed-in account to use.
     */
    private AccountChangeReceiver mAccountBroadCastReceiver;

    /**
     * initParams must run first because initView and updateView read mRequestIntentInfo; on
     * failure the caller gets ILLEGAL_QUICK_LOGIN_INTENT, any surviving fallback intent is
     * started, and the page finishes without a content view.
     */
    private void init(Bundle savedInstanceState) {
        if (!initParams(savedInstanceState)) {
            tryOtherTypeToLogin(AuthErrorCode.ILLEGAL_QUICK_LOGIN_INTENT, true);
            return;
        }
        mIsIllegalIntent = true;
        initView();
        updateView();
        // Skips the privacy prompt when it was already answered before recreation.
        if (!mHasHandlePrivacy) {
            checkPrivacyDialog();
        }
    }

    /**
     * Returns true only for a non-null intent, a session the manager recognizes, and a request of
     * type QUICK_LOGIN or AUTH_LOGIN. Registration happens before the type check, so a false
     * return can still leave the session registered until onDestroy unregisters it.
     */
    private boolean initParams(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            Logger.log(TAG, "initParams>>>empty intent");
            return false;
        }
        if (savedInstanceState != null) {
            mHasHandlePrivacy = savedInstanceState.getBoolean(EXTRA_HANDLE_PRIVACY, false);
            mLicenseChecked = savedInstanceState.getBoolean(EXTRA_LICENSE_CHECKED, false);
        }
        // Snapshot of the signed-in account at start; checkAccount later treats any difference
        // from the current account as a change.
        mAccount = AccountManagerHelper.get(this).getXiaomiAccount();
        mSession = intent.getStringExtra("XM_A_Q_L_a");
        mBindHashUserId = intent.getStringExtra("XM_A_Q_L_c");
        mOtherLoginIntent = intent.getParcelableExtra("XM_A_Q_L_otherLoginIntent");
        mFinishAfterLoginSuc = intent.getBooleanExtra("XM_A_Q_L_finishAfterLoginSuc", false);
        mIsShowOtherLoginBt = intent.getBooleanExtra("XM_A_Q_L_isShowOtherLoginBtn", true);
        mIsFinishAfterClickOtherLoginBtn = intent.getBooleanExtra(
                "XM_A_Q_L_isFinishAfterClickOtherLoginBtn", false);

        QuickLoginListenerInfo quickLoginListenerInfo = OAuthQuickLoginManager.getInstance()
                .registerQuickLoginActivity(mSession, this);
        // No registered listener means there is no caller to answer, so the fallback intent is
        // dropped and tryOtherTypeToLogin will start nothing.
        if (quickLoginListenerInfo == null) {
            Logger.log(TAG, "initParams>>>empty response");
            mOtherLoginIntent = null;
            return false;
        }
        mAuthResponse = quickLoginListenerInfo.response;
        // The fallback intent is kept only if its target package, taken from the explicit
        // component or else from setPackage, equals the registering caller's package. Example:
        // component package com.a with caller com.b drops it; two null packages compare equal
        // under TextUtils.equals.
        if (mOtherLoginIntent != null) {
            String packageName;
            ComponentName componentName = mOtherLoginIntent.getComponent();
            if (componentName != null) {
                packageName = componentName.getPackageName();
            } else {
                packageName = mOtherLoginIntent.getPackage();
            }
            if (!TextUtils.equals(packageName, quickLoginListenerInfo.callerPackageName)) {
                Logger.log(TAG, "initParams>>>callerPackageName not matched, callerPackageName=" + packageName
                        + "  registerCallerPackageName=" + quickLoginListenerInfo.callerPackageName);
                mOtherLoginIntent = null;
            }
        }
        mRequestIntentInfo = QuickLoginRequestInfo.fromBundle(intent.getExtras());
        Logger.log(TAG, "initParams>>>mRequestIntentInfo=" + mRequestIntentInfo
                + "  mFinishAfterLoginSuc=" + mFinishAfterLoginSuc
                + "  mIsShowOtherLoginBt=" + mIsShowOtherLoginBt
                + "  mIsFinishAfterClickOtherLoginBtn=" + mIsFinishAfterClickOtherLoginBtn);
        // Any other login type, or extras that fail to parse, make init fall back.
        return mRequestIntentInfo != null &&
                (mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.QUICK_LOGIN ||
                        mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.AUTH_LOGIN);
    }

    /**
     * ui start
     */
    private void initView() {
        setContentView(LayoutRes.activity_xiaomi_account_oauth_quick_login);

        // Titles are blanked and the back arrow is a custom start view that calls onBackPressed,
        // so it also reports CLOSE_QUICK_LOGIN_PAGE.
        setCompatActivityActionBarTitle("");
        setCompatActivityActionBarSubTitle("");
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(DarkModeUtils.isDarkMode(this)
                    ? DrawableIds.action_bar_back_dark : DrawableIds.action_bar_back_light);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            imageView.setContentDescription(getString(StringIds.back));
            actionBar.setStartView(imageView);
        }

        mCbLicense = (CheckBox) findViewById(IdRes.cb_license);
        mCbLicense.setChecked(mLicenseChecked);
        mTvLicense = (TextView) findViewById(IdRes.tv_license);
        mTvTitle = findViewById(IdRes.tv_title);
        mTvSubTitle = findViewById(IdRes.tv_sub_title);
        mBtnLogin = findViewById(IdRes.btn_login);
        mLlLoginLoading = findViewById(IdRes.ll_login_loading);
        mBtnLogin.setOnClickListener(this);
        mBtnOtherLogin = findViewById(IdRes.btn_other_login);
        mBtnOtherLogin.setOnClickListener(this);
        mBtnOtherLogin.setVisibility(mIsShowOtherLoginBt ? View.VISIBLE : View.GONE);

        // AUTH_LOGIN gets a fixed title here; the QUICK_LOGIN title is set later by updateView to
        // a masked phone number.
        if (mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.QUICK_LOGIN) {
            mTvSubTitle.setVisibility(View.VISIBLE);
        } else if (mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.AUTH_LOGIN) {
            mTvTitle.setText(StringIds.auth_login_title);
            mTvSubTitle.setVisibility(View.GONE);
        }

        // Argument order must match the placeholders in quick_login_license: caller agreement text
        // and URL, caller privacy text and URL, then this app's user agreement and privacy policy
        // URLs.
        mTvLicense.setText(Html.fromHtml(
                getString(StringIds.quick_login_license,
                        mRequestIntentInfo.userAgreementText,
                        mRequestIntentInfo.userAgreementUrl,
                        mRequestIntentInfo.privacyPolicyText,
                        mRequestIntentInfo.privacyPolicyUrl,
                        // 小米用户协议
                        LicenseActivity.getUrlMiUserAgreement(this),
                        // 隐私政策
                        PrivacyPolicyHelper.getPrivacyPolicyUrl())
        ));
        new LicenseHelper().setLicenseLinksWithUnderline(this, mTvLicense, false);

        // Applies the idle state, which also sets the button text for the login type.
        updateLoginLoadingView(false);

        EdgeToEdgeHelper.applyInsetsListener(this, findViewById(IdRes.root_view), EdgeToEdgeHelper.InsetsStrategies.relativeMarginMode);

        // On pad devices the icon's top margin is set to 15dp.
        if (IntentUtils.isPadDevice(this)) {
            Logger.log(TAG, "initView>>>is large size");
            ImageView icon = findViewById(IdRes.iv_icon);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            marginLayoutParams.topMargin = DensityUtils.dpToPx(15, this);
            icon.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_login) {
            startRequestAuthCode();
        } else if (id == IdRes.btn_other_login) {
            tryOtherTypeToLogin(AuthErrorCode.CHOSE_OTHER_LOGIN, mIsFinishAfterClickOtherLoginBtn);
        }
    }

    /**
     * Returns true when the request may proceed: for non-QUICK_LOGIN types, or when the account's
     * user data holds "true" for the privacy flag. Returns false with no account, or after showing
     * the dialog; answering the dialog does not itself start the request, so the user taps login
     * again.
     */
    private boolean checkPrivacyDialog() {
        if (mAccount == null) {
            return false;
        }
        if (mRequestIntentInfo.loginType != QuickLoginRequestInfo.LoginType.QUICK_LOGIN) {
            return true;
        }
        String privacyAgreed = AccountManagerHelper.get(this).getUserData(mAccount,
                "quick_login_privacy_agreed");
        // Boolean.parseBoolean gives false for null, so an account without the flag gets the
        // dialog.
        if (Boolean.parseBoolean(privacyAgreed)) {
            return true;
        }

        mPrivacyDialog = new AlertDialog.Builder(this)
                .setTitle(StringIds.quick_login_privacy_title)
                .setMessage(Html.fromHtml(getString(StringIds.quick_login_privacy_message), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(StringIds.agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 隐私协议同意
                        mHasHandlePrivacy = true;
                        AccountManagerHelper.get(XiaomiAccountOAuthQuickLoginActivity.this).
                                setUserData(mAccount, "quick_login_privacy_agreed",
                                        String.valueOf(true));
                    }
                })
                .setNegativeButton(StringIds.disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 隐私协议不同意
                        mHasHandlePrivacy = true;
                    }
                })
                .create();
        // Reset before showing so a recreation while the dialog is open shows it again; either
        // button sets it back to true, but only agreeing is stored.
        mHasHandlePrivacy = false;
        mPrivacyDialog.show();
        return false;
    }

    /**
     * Starts the caller's fallback login if one survived validation, then reports the code, then
     * optionally finishes; a failed start is only logged and the code is still reported.
     */
    private void tryOtherTypeToLogin(AuthErrorCode code, boolean finish) {
        if (mOtherLoginIntent != null) {
            try {
                startActivity(mOtherLoginIntent);
            } catch (Exception e) {
                Logger.logError(TAG, "startOtherLoginActivity>>>start other login activity err", e);
            }
        }
        callResponseResult(code);
        if (finish) {
            finish();
        }
    }

    /**
     * Gates run in order: privacy check, then the license checkbox, which shakes the license text
     * when unchecked and stops; only then does the loading state start and the task get submitted.
     */
    private void startRequestAuthCode() {
        if (!checkPrivacyDialog()) {
            return;
        }
        if (!mCbLicense.isChecked()) {
            ViewAnimationUtils.animateView(getApplicationContext(), mTvLicense);
            return;
        }
        updateLoginLoadingView(true);
        if (mAuthCodeTask != null) {
            mAuthCodeTask.cancel(true);
        }
        mAuthCodeTask = new CheckSnsLoginTask(new Callable<AuthCodeResult>() {
            @Override
            public AuthCodeResult call() throws InvalidResponseException, ResultException, IOException, JSONException {
                //需要子线程中调用
                ServiceTokenResult result = OAuthQuickLoginManager.getInstance().refreshServiceToken(mAccount);
                if (result == null) {
                    throw new ResultException("service token is null");
                }
                if(result.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
                    throw new ResultException(1, result.errorMessage, result.intent);
                }
                return OAuthQuickLoginRequestHelper.requestAuthCode(result, mRequestIntentInfo.authParamsJson);
            }
        }, new CheckSnsLoginTask.CompletionCallback() {
            @Override
            public void call(CheckSnsLoginTask task) {
                try {
                    // Failures from the callable are found through getCause() of the exception
                    // from task.get(), which the branches below examine.
                    AuthCodeResult authCodeResult = (AuthCodeResult) task.get();
                    Bundle bundle = new Bundle();
                    // The caller receives the auth code, state and nonce under these keys, with
                    // SUCCESS added by callResponseResult.
                    bundle.putString("XM_A_Q_L_authCode", authCodeResult.authCode);
                    bundle.putString("XM_A_Q_L_state", authCodeResult.state);
                    bundle.putString("XM_A_Q_L_nonce", authCodeResult.nonce);
                    callResponseResult(bundle, AuthErrorCode.SUCCESS);
                    if (mFinishAfterLoginSuc) {
                        finish();
                    }
                } catch (Exception e) {
                    Logger.logError(TAG, "callAuthResponse>>>request auth code err", e);
                    // The idle state is restored on every failure so the user can retry.
                    updateLoginLoadingView(false);
                    Throwable cause = e.getCause();
                    if (cause instanceof InvalidResponseException) {
                        InvalidResponseException invalidResponse = (InvalidResponseException) e.getCause();
                        // Server code 109008 opens SMS verification, whose RESULT_OK restarts the
                        // request; other server errors go to PassThroughErrorHandler.
                        if (invalidResponse.code == 109008) {
                            verificationUserPhoneNumber();
                        } else {
                            PassThroughErrorHandler.handle(XiaomiAccountOAuthQuickLoginActivity.this,
                                    invalidResponse.getServerError());
                        }
                    } else if (cause instanceof ResultException) {
                        ResultException resultException = (ResultException) e.getCause();
                        int errorCode = resultException.getCode();
                        Intent intent = resultException.getIntent();
                        // Code 1 with an intent opens the token-resolution screen, and RESULT_OK
                        // there restarts the request via onActivityResult; anything else shows a
                        // failure toast.
                        if (errorCode == 1 && intent != null) {
                            startActivityForResult(intent, SERVICE_TOKEN_REQUEST_CODE);
                        } else {
                            ToastUtils.showToast(StringIds.request_auth_code_failed);
                        }
                    } else {
                        ToastUtils.showToast(StringIds.request_auth_code_failed);
                    }
                }
            }
        });
        ExecutorUtil.getExecutor().submit(mAuthCodeTask);
    }

    private void callResponseResult(AuthErrorCode errorCode) {
        callResponseResult(null, errorCode);
    }

    /**
     * A null response makes this a no-op; otherwise the manager adds the result code to the
     * Bundle, creating one if needed. It can run several times per page, for example SUCCESS and
     * then QUICK_LOGIN_PAGE_FINISHED from onDestroy.
     */
    private void callResponseResult(Bundle bundle, AuthErrorCode errorCode) {
        Logger.log(TAG, "callResponseResult>>>code=" + errorCode);
        if (mAuthResponse != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            OAuthQuickLoginManager.getInstance().putResultCode(bundle, errorCode);
            try {
                mAuthResponse.onResult(bundle);
            } catch (RemoteException e) {
                // A RemoteException from the caller's callback is logged, not rethrown, so the
                // page carries on.
                Logger.logError(TAG, "callAuthResponse>>>handle response err", e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_ACTIVITY_REQUEST_CODE) {
            Logger.log(TAG, "onActivityResult>>>login result: " + resultCode);
            // RESULT_OK needs no work here because the account-change receiver calls
            // handleLoginAccountResult; other results re-read the account, which finishes the page
            // if none is signed in.
            if (resultCode != RESULT_OK) {
                handleLoginAccountResult();
            }
        } else if (requestCode == SERVICE_TOKEN_REQUEST_CODE) {
            Logger.log(TAG, "onActivityResult>>>service token result: " + resultCode);
            if (resultCode == RESULT_OK) {
                startRequestAuthCode();
            } else {
                ToastUtils.showToast(StringIds.request_auth_code_failed);
            }
        } else if (requestCode == SMS_USER_VERIFICATION_REQUEST_CODE) {
            Logger.log(TAG, "onActivityResult>>>service token result: " + resultCode);
            // Only RESULT_OK retries; other results leave the page idle with no toast.
            if (resultCode == RESULT_OK) {
                startRequestAuthCode();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.log(TAG, "onBackPressed>>>");
        // The caller gets CLOSE_QUICK_LOGIN_PAGE before the page closes, and onDestroy may follow
        // with QUICK_LOGIN_PAGE_FINISHED.
        callResponseResult(AuthErrorCode.CLOSE_QUICK_LOGIN_PAGE);
        super.onBackPressed();
    }

    /**
     * Returns false and finishes with ACCOUNT_CHANGED if a bind hash was given but no account
     * exists or its hash differs, or if the starting account is now missing or different. Returns
     * true when the current account equals the starting one. Otherwise there was no starting
     * account: with needLogin it registers the receiver and opens LoginActivity. Example: no
     * account at start and no bind hash leads to the login screen.
     */
    private boolean checkAccount(boolean needLogin) {
        Account curAccount = AccountManagerHelper.get(this).getXiaomiAccount();
        if ((!TextUtils.isEmpty(mBindHashUserId)
                && (mAccount == null || !mBindHashUserId.equals(CloudCoder.hashDeviceInfo(mAccount.name))))
                || (mAccount != null && (
                curAccount == null || !curAccount.equals(mAccount)))) {
            Logger.log(TAG, "checkAccount>>>account has changed, curAccount=" + curAccount
                    + "  mAccount=" + mAccount
                    + "  mBindHashUserId=" + mBindHashUserId);
            tryOtherTypeToLogin(AuthErrorCode.ACCOUNT_CHANGED, true);
            return false;
        }
        // When both accounts are null this fails, so a page with no account never enables login.
        if (curAccount != null && curAccount.equals(mAccount)) {
            return true;
        }
        if (!needLogin) {
            return false;
        }
        // Registered before starting LoginActivity so a sign-in broadcast is not missed.
        mAccountBroadCastReceiver = new AccountChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.action.INTERNAL_XIAOMI_ACCOUNT_CHANGED");
        BroadcastUtils.registerReceiver(this, mAccountBroadCastReceiver, filter, false);
        // login
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, LOGIN_ACTIVITY_REQUEST_CODE);
        return false;
    }

    /**
     * Called from the receiver and after a non-OK login result; adopts the now-current account as
     * the page's account.
     */
    private void handleLoginAccountResult() {
        mAccount = AccountManagerHelper.get(this).getXiaomiAccount();
        if (mAccount == null) {
            // 登录失败
            tryOtherTypeToLogin(AuthErrorCode.TRY_LOGIN_ACCOUNT_FAIL, true);
        } else {
            // The new account gets its own privacy check, and updateView then finds it matching
            // and enables login.
            checkPrivacyDialog();
            updateView();
        }
    }

    /**
     * When checkAccount fails the button is disabled and the QUICK_LOGIN subtitle hidden; that
     * call may also have opened LoginActivity.
     */
    private void updateView() {
        if (!checkAccount(true)) {
            Logger.log(TAG, "initView>>>has not login account");
            mBtnLogin.setEnabled(false);
            if (mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.QUICK_LOGIN) {
                mTvSubTitle.setVisibility(View.GONE);
            }
            return;
        } else {
            mBtnLogin.setEnabled(true);
        }
        if (mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.QUICK_LOGIN) {
            // The caller's masked number is preferred; otherwise the account's stored phone is
            // masked; if both are empty, the title is blank and the subtitle hidden.
            String markPhoneNumber = mRequestIntentInfo.markPhoneNumber;
            if (TextUtils.isEmpty(markPhoneNumber) && mAccount != null) {
                String phone = AccountManagerHelper.get(this).getUserData(mAccount, "acc_user_phone");
                markPhoneNumber = TextUtils.isEmpty(phone) ? "" : UserInfoFormatter.maskPhone(phone);
            }
            mTvTitle.setText(markPhoneNumber);
            mTvSubTitle.setVisibility(!TextUtils.isEmpty(markPhoneNumber) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * While loading, every control is disabled and the button text is cleared so the loading view
     * shows in its place; idle restores the text for the login type.
     */
    private void updateLoginLoadingView(boolean isLoading) {
        if (isLoading) {
            mLlLoginLoading.setVisibility(View.VISIBLE);
            mBtnLogin.setText("");
            mBtnLogin.setEnabled(false);
            mCbLicense.setEnabled(false);
            mBtnOtherLogin.setEnabled(false);
            mTvLicense.setEnabled(false);
        } else {
            mLlLoginLoading.setVisibility(View.GONE);
            int textId;
            if (mRequestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.QUICK_LOGIN) {
                textId = StringIds.quick_login_button;
            } else {
                textId = StringIds.auth_login_button;
            }
            mBtnLogin.setText(textId);
            mBtnLogin.setEnabled(true);
            mCbLicense.setEnabled(true);
            mBtnOtherLogin.setEnabled(true);
            mTvLicense.setEnabled(true);
        }
    }

    private void verificationUserPhoneNumber() {
        // Passes the request's template, client type, client id and masked phone to the
        // verification screen; its result comes back under SMS_USER_VERIFICATION_REQUEST_CODE.
        Intent intent = UserVerificationActivity.newIntent(XiaomiAccountOAuthQuickLoginActivity.this, SmsType.SMS_CODE);
        intent.putExtra("XM_A_Q_L_templateId", mRequestIntentInfo.templateId);
        intent.putExtra("XM_A_Q_L_clientType", mRequestIntentInfo.clientType);
        intent.putExtra("XM_A_Q_L_clientId", mRequestIntentInfo.clientId);
        intent.putExtra("markPhoneNumber", mRequestIntentInfo.markPhoneNumber);
        startActivityForResult(intent, SMS_USER_VERIFICATION_REQUEST_CODE);
    }

    /**
     * Holds the activity weakly so the registered receiver does not keep it reachable; a collected
     * activity makes onReceive return early.
     */
    private static class AccountChangeReceiver extends BroadcastReceiver {

        private final WeakReference activityRef;

        AccountChangeReceiver(XiaomiAccountOAuthQuickLoginActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(TAG, "onReceive>>>action=" + action);
            XiaomiAccountOAuthQuickLoginActivity activity = (XiaomiAccountOAuthQuickLoginActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            // Only the account-changed action triggers a re-read of the account.
            if ("com.xiaomi.action.INTERNAL_XIAOMI_ACCOUNT_CHANGED".equals(action)) {
                activity.handleLoginAccountResult();
            }
        }
    }
}
