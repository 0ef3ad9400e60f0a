/*
 * Runs the account sign-in screen, from the entry checks to the result returned to the caller. On
 * creation it turns away restricted callers and callers that fail the access check, then places
 * one login fragment in the content area: an agreement page, a loading page until the login config
 * is checked, a web login page, a fragment chosen by a server error jump, or a password, FIDO2 or
 * one-step login. A reported success goes through onLoginSuccess, onPreLoginSuccess and any
 * pre-login pages, then onPostLoginSuccess saves the account. processLoginResult then opens a
 * social-account bind page, shows a sync warning, or runs post-login pages before finishAndReturn.
 * mHandlingLoginSuc blocks overlapping successes, and mLoginPrePostPageController holds the
 * running page sequence, which is saved and rebuilt across recreation.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Trace;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.DisplayContainerUtils;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.finddevice.LoginSuccessTaskService;
import com.xiaomi.account.frame.AppActivityLifecycleManager;
import com.xiaomi.account.logout.LoginLogoutPageManager;
import com.xiaomi.account.logout.LoginLogoutRequestPageController;
import com.xiaomi.account.logout.RequestForResultPage;
import com.xiaomi.account.privacy.PrivacyAgreeTask;
import com.xiaomi.account.provider.XiaomiAccountLogoutPageProvider;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterEmailFragment;
import com.xiaomi.passport.ui.SNSLoginViewFragment;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.FragmentUtils;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.Fido2LoginFragment;
import com.xiaomi.passport.v2.ui.LoginLoadingFragment;
import com.xiaomi.passport.v2.ui.OneStepLoginFragment;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;
import com.xiaomi.passport.v2.ui.UserAgreementFragment;

import b6.AccountEventManager;
import f8.AccountRegReporter;
import f6.SNSSupportChecker;
import common.AccessChecker;
import common.Logger;
import j8.PassportParams;
import account.tasks.AccountListTask;
import account.tasks.AdSwitchSyncTask;
import com.xiaomi.passport.task.CheckFindDeviceStatusTask;
import account.tasks.LogoutPrePagesTask;
import accountconfig.AccountConfigHelper;
import loginconfig.LoginRegisterConfig;
import loginconfig.LoginRegisterTypeHolder;
import task.AccountInfoTask;
import passport.login.LoginDataLoadManager;
import account.risk.SwitchFragmentUtils;
import account.fido2.Fido2Manager;
import metrics.stats.StatTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AlertDialog;

import account.cloud.EdgeToEdgeHelper;
import account.cloud.KrAgreementGate;
import account.cloud.MiCloudHelper;
import account.cloud.RestrictionsUtils;
import account.cloud.DeviceNameUtils;
import account.cloud.DeviceUtils;
import account.cloud.LoginPushHandler;
import account.cloud.AccountUtils;
import account.cloud.MiuiIntentFlags;
import account.cloud.LoginErrorDialog;
import account.cloud.PassportWebViewIntents;
import account.cloud.ToastUtils;
import account.cloud.UserAgreement;
import account.cloud.UserAgreementRequester;

/**
 * Hosts the login fragments' success and phone-check callbacks, the agreement outcome, the end of
 * login data loading, account events that arrive outside a fragment, and removal of the current
 * fragment during creation.
 */
public class LoginActivity extends LoginRegBaseActivity implements BaseFragment.OnLoginInterface, UserAgreement.AgreementCallback,
        LoginLoadingFragment.LoginDataListener, AccountEventManager.AccountEventListener, FragmentRemovalCallback {
    private static final String TAG = "LoginActivity";
    /**
     * Intent extra; when true, onCreate asks the lifecycle manager to finish every other tracked
     * activity so this screen starts a clean task.
     */
    public static final String IS_CLEAR_ACTIVITY_TASK = "is_clear_activity_task";
    private static final int REQUEST_CODE_DEVICE_ID_PERMISSION = 0x10;
    /**
     * The KR request codes form a chain: the permission result starts the license step, and a
     * cancelled license cancels the whole login.
     */
    private static final int REQUEST_CODE_KR_PERMISSION = 0x20;
    private static final int REQUEST_CODE_KR_LICENSE = 0x30;
    /**
     * Result of the web login page opened for login type 6; on RESULT_OK its "authAccount" and
     * "authtoken" extras become the account passed to onLoginSuccess.
     */
    private static final int REQUEST_CODE_WEB_LOGIN = 0x50;
    /**
     * A result for this code comes back from the sync page and ends the flow through
     * finishAndReturn, whatever the result code.
     */
    private static final int SHOW_SYNC_REQUEST_CODE = 1;
    /**
     * Re-entry guard for the success flow: set when a valid success is accepted and cleared when
     * pre-login pages fail, when loading them fails, or when the social bind path starts, so the
     * user can try again.
     */
    private boolean mHandlingLoginSuc = false;
    /**
     * Cancelled in onDestroy if it has not yet finished.
     */
    private CheckFindDeviceStatusTask mCheckFindDeviceStatusTask;
    /**
     * Forwarded to LoginSuccessTaskService as "is_find_device_status_open" in onPostLoginSuccess.
     */
    private boolean mIsFindDeviceStatusOpen;
    /**
     * Defaults to true, matching the default used when restoring from saved state; it is returned
     * in the result and copied into the post-page intent.
     */
    private boolean mPasswordLogin = true;
    /**
     * User id and token are captured in onLoginSuccess, kept in saved state, written to the
     * account manager in onPostLoginSuccess and returned by finishAndReturn.
     */
    private String mUserId;
    private String mAuthToken;
    /**
     * Read from the "sns_bind" extra in onCreate and cleared as soon as the bind path starts, so a
     * later pass through processLoginResult takes the normal path.
     */
    private volatile boolean mSNSBindByAccount = false;
    /**
     * Non-null only while a pre- or post-login page sequence runs; every result callback releases
     * and nulls it, and onSaveInstanceState records its presence so onCreate can rebuild it.
     */
    private LoginLogoutRequestPageController mLoginPrePostPageController;
    private String KEY_LOGIN_SUCCESS = "login_success";
    private String KEY_INTENT_EXTRAS = "intent_extras";
    private String KEY_HAS_CHECK_LOGIN_REG_CONFIG = "has_check_login_reg_config";
    private String KEY_IN_LOGIN_PRE_OR_POST_PAGE = "in_login_pre_or_post_page";
    /**
     * While false, getLoginFragment returns LoginLoadingFragment; onInitLoginDataFinished sets it,
     * and a new intent from the account home page clears it to load the config again.
     */
    private boolean mHasCheckLoginAndRegisterConfig = false;
    /**
     * Taken from the "extra_disable_back_key" extra; when true, onBackPressed does nothing.
     */
    private boolean mDisableBackKey;
    private AccountInfoTask mGetLoginPrePagesTask;
    private AccountInfoTask mGetLoginPostPagesTask;
    /**
     * Pre-login pages succeeded: the controller is released before onPostLoginSuccess, which saves
     * the account and may create a new controller for post-login pages.
     */
    private LoginLogoutRequestPageController.ResultCallback mLoginPrePageSuccessCallback = new LoginLogoutRequestPageController.ResultCallback() {
        @Override
        public void onResult(Bundle result) {
            if (mLoginPrePostPageController != null) {
                mLoginPrePostPageController.cancelAndRelease();
                mLoginPrePostPageController = null;
            }
            onPostLoginSuccess();
        }
    };
    /**
     * When this activity's own intent is force-split, the split-mode extra is removed from each
     * page intent before the controller's launch goes through this activity.
     */
    private LoginLogoutRequestPageController.ActivityStarter mLoginPrePostPageStarter =
            new LoginLogoutRequestPageController.ActivityStarter() {
                @Override
                public void startActivity(Intent intent) {
                    if (MiuiIntentFlags.isForceSplit(getIntent())) {
                        MiuiIntentFlags.removeSplitModeExtra(intent);
                    }
                    LoginActivity.this.startActivity(intent);
                }

                @Override
                public void startActivityForResult(Intent intent, int requestCode) {
                    if (MiuiIntentFlags.isForceSplit(getIntent())) {
                        MiuiIntentFlags.removeSplitModeExtra(intent);
                    }
                    LoginActivity.this.startActivityForResult(intent, requestCode);
                }
            };
    /**
     * Pre-login pages failed: the guard is cleared so a later success is accepted again, and the
     * error bundle from the pages is shown in a dialog.
     */
    private LoginLogoutRequestPageController.ResultCallback mLoginPrePageErrorCallback = new LoginLogoutRequestPageController.ResultCallback() {
        @Override
        public void onResult(Bundle result) {
            mHandlingLoginSuc = false;
            if (mLoginPrePostPageController != null) {
                mLoginPrePostPageController.cancelAndRelease();
                mLoginPrePostPageController = null;
            }
            LoginErrorDialog.showLoginError(LoginActivity.this, null, result);
        }
    };
    /**
     * Used for both success and error of post-login pages, so either outcome ends the flow; the
     * account is already saved by then.
     */
    private LoginLogoutRequestPageController.ResultCallback mLoginPostPageResultCallback = new LoginLogoutRequestPageController.ResultCallback() {
        @Override
        public void onResult(Bundle result) {
            if (mLoginPrePostPageController != null) {
                mLoginPrePostPageController.cancelAndRelease();
                mLoginPrePostPageController = null;
            }
            finishAndReturn();
        }
    };
    /**
     * Set in onPostLoginSuccess; once true, onResume no longer calls finishIfAccountExist, so the
     * account this login just saved does not close the screen before the flow ends.
     */
    private boolean mLoginSuccess;
    /**
     * mIsResumed and mResumePendingTask let an account event that arrives while paused wait until
     * onResume; only the latest event is kept.
     */
    private boolean mIsResumed;
    private Runnable mResumePendingTask;

    /**
     * Source for the post-login page task; being a static nested class it holds no reference to
     * the activity, only the application context and the cloned intent it is given.
     */
    private static class LoginPageLoader implements AccountInfoTask.AccountInfoSource {
        public final Context context;
        public final Intent intent;

        public LoginPageLoader(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public ArrayList run() throws XiaomiAccountLogoutPageProvider.LogoutPageException {
            return LoginLogoutPageManager.getLoginPostPages(context, intent);
        }
    }

    @Override
    protected boolean isMainEntranceActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each early return ends this trace section itself, so begin and end stay paired on every
        // path.
        Trace.beginSection("LoginActivityCreate");
        getWindow().setBackgroundDrawableResource(ColorRes.login_window_background);
        // A "disallow_mi_account" restriction shows a toast and returns RESULT_CANCELED before any
        // UI is set up.
        if (RestrictionsUtils.hasRestriction(getApplicationContext(), "disallow_mi_account")) {
            ToastUtils.showToast(StringIds.disallow_mi_account_toast);
            finishOnResult(RESULT_CANCELED);
            Trace.endSection();
            return;
        }
        // A failed access check only finishes the activity; no result code is set here.
        if (!(new AccessChecker().check(this))) {
            finish();
            Trace.endSection();
            return;
        }
        // An existing current account means onPostLoginSuccess already saved it, so the
        // interrupted sequence was post-login pages and gets the post-page callback; with no
        // account it was pre-login pages and gets the success and error callbacks for those.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IN_LOGIN_PRE_OR_POST_PAGE, false)) {
            mLoginPrePostPageController = new LoginLogoutRequestPageController();
            if (AccountManagerHelper.getInstance(this).getCurrentAccount() != null) {
                mLoginPrePostPageController.onRestoreInstance(savedInstanceState, this, mLoginPostPageResultCallback,
                        mLoginPostPageResultCallback, mLoginPrePostPageStarter);
            } else {
                mLoginPrePostPageController.onRestoreInstance(savedInstanceState, this, mLoginPrePageSuccessCallback,
                        mLoginPrePageErrorCallback, mLoginPrePostPageStarter);
            }
        }
        // Only on first creation, so recreation after a configuration change does not start the KR
        // agreement flow again.
        if (savedInstanceState == null) {
            KrAgreementGate.startAgreementFlow(this, REQUEST_CODE_KR_PERMISSION, REQUEST_CODE_KR_LICENSE);
        }
        Intent intent = getIntent();
        if (intent.getBooleanExtra(IS_CLEAR_ACTIVITY_TASK, false)) {
            AppActivityLifecycleManager.getInstance().finishAllActivitiesExcept(this);
        }
        if (savedInstanceState != null) {
            // Merges the saved extras back into the intent, so later reads of the intent see the
            // values it held before recreation.
            Bundle extras = savedInstanceState.getBundle(KEY_INTENT_EXTRAS);
            if (extras != null) intent.putExtras(extras);
            mPasswordLogin = savedInstanceState.getBoolean("password_login", true);
            mLoginSuccess = savedInstanceState.getBoolean(KEY_LOGIN_SUCCESS, false);
            mUserId = savedInstanceState.getString("extra_user_id");
            mAuthToken = savedInstanceState.getString("extra_authtoken");
            mHasCheckLoginAndRegisterConfig = savedInstanceState.getBoolean(KEY_HAS_CHECK_LOGIN_REG_CONFIG);
        }
        // Read after the merge above, so both flags use the restored extras.
        mSNSBindByAccount = intent.getBooleanExtra("sns_bind", false);
        mDisableBackKey = intent.getBooleanExtra("extra_disable_back_key", false);
        setActivityContentView(savedInstanceState, intent);
        AccountRegReporter.report(null);
        // The help icon is not added during the setup guide.
        if (!mOnSetupGuide) {
            showHelpLink();
        }
        DeviceUtils.applyWindowLayout(getWindow());
        // FLAG_SECURE makes the platform block screenshots and showing this window on non-secure
        // displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        EdgeToEdgeHelper.onActivityResumedInsets(this);
        Trace.endSection();
        // Registered last and unregistered in onDestroy; account events then reach
        // onReceiveUnhandledAccountInfoLoginEvent.
        AccountEventManager.register(this);
    }

    /**
     * Decides whether to add a login fragment now. Without agreement and outside the setup guide,
     * first creation opens the permission declaration page and adds a fragment only if that page
     * could not open and the container is empty; on recreation nothing is added, and onUserAgreed
     * adds one later. With agreement or in the setup guide, first creation always adds a fragment
     * and recreation adds one only if the fragment manager restored none. Passing null state, as
     * onNewIntent does, acts as first creation.
     */
    private void setActivityContentView(Bundle savedInstanceState, Intent intent) {
        boolean isSavedInstanceStateNull = savedInstanceState == null;
        boolean isCurFragmentNull = getCurrentFragment() == null;
        Logger.info(TAG, "setActivityContentView>>>isSavedInstanceStateNull=" + isSavedInstanceStateNull
                + "  isCurFragmentNull=" + isCurFragmentNull);
        if (!UserAgreementRequester.isUserAgreed(this) && !mOnSetupGuide) {
            boolean jumpCtaPageSuc = true;
            if (isSavedInstanceStateNull) {
                jumpCtaPageSuc = UserAgreement.startPermissionDeclare(this);
            }
            if (!jumpCtaPageSuc && isCurFragmentNull) {
                addAccountLoginFragment(intent);
            }
            Logger.info(TAG, "setActivityContentView>>>jumpCtaPageSuc=" + jumpCtaPageSuc);
        } else {
            if (!isSavedInstanceStateNull) {
                if (isCurFragmentNull) {
                    addAccountLoginFragment(intent);
                }
            } else {
                addAccountLoginFragment(intent);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent from the account home page restarts the config check and drops any deferred
        // login event before the content is rebuilt.
        boolean isFromAccountHomePage = intent.getBooleanExtra("extra_is_from_account_home_page", false);
        Logger.info(TAG, "onNewIntent>>>isFromAccountHomePage=" + isFromAccountHomePage);
        if (isFromAccountHomePage) {
            mHasCheckLoginAndRegisterConfig = false;
            mResumePendingTask = null;
        }
        // Null state makes setActivityContentView behave as on first creation, so a fragment is
        // added or the agreement page opened again.
        setActivityContentView(null, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        // Intent extras are stored with the fields so onCreate can put them back on the intent
        // after recreation.
        state.putBundle(KEY_INTENT_EXTRAS, getIntent().getExtras());
        state.putBoolean(KEY_LOGIN_SUCCESS, mLoginSuccess);
        state.putBoolean("password_login", mPasswordLogin);
        state.putString("extra_user_id", mUserId);
        state.putString("extra_authtoken", mAuthToken);
        state.putBoolean(KEY_HAS_CHECK_LOGIN_REG_CONFIG, mHasCheckLoginAndRegisterConfig);
        // The controller flag is written only when a sequence is running; onCreate reads it with
        // default false, so no controller is rebuilt otherwise.
        if (mLoginPrePostPageController != null) {
            state.putBoolean(KEY_IN_LOGIN_PRE_OR_POST_PAGE, true);
            mLoginPrePostPageController.onSaveInstance(state);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The agreement handler gets the first look, then the page controller, and only results
        // neither claims reach the switch below.
        if (UserAgreement.handleActivityResult(this, requestCode, resultCode, this)) {
            return;
        }
        if (mLoginPrePostPageController != null && mLoginPrePostPageController.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        switch (requestCode) {
            case SHOW_SYNC_REQUEST_CODE: {
                Logger.info(TAG, "back from sync activity");
                finishAndReturn();
                break;
            }
            case REQUEST_CODE_KR_PERMISSION:
                KrAgreementGate.startLicenseIfNeeded(this, REQUEST_CODE_KR_LICENSE);
                break;
            case REQUEST_CODE_KR_LICENSE:
                // Only cancellation stops the login; any other license result leaves the current
                // screen in place.
                if (RESULT_CANCELED == resultCode) {
                    finishOnResult(RESULT_CANCELED);
                }
                break;
            case REQUEST_CODE_WEB_LOGIN:
                if (resultCode == RESULT_OK) {
                    // The account built from these extras passes through onLoginSuccess, which
                    // ignores it if either the user id or the token is empty.
                    String authAccount = data.getStringExtra("authAccount");
                    String authToken = data.getStringExtra("authtoken");
                    AccountInfo accountInfo = new AccountInfo.Builder()
                            .userId(authAccount)
                            .authToken(authToken)
                            .build();
                    onLoginSuccess(accountInfo, true);
                } else {
                    // Any result other than RESULT_OK from the web login page cancels the login.
                    finishOnResult(RESULT_CANCELED);
                }
                break;
        }
    }

    @Override
    public void removeCurrentFragmentWhenOnCreate() {
        // Removes whatever fragment the content area holds, as asked by the fragment through
        // FragmentRemovalCallback.
        SystemHelper.removeFragment(this, getCurrentFragment());
    }

    @Override
    public void onUserAgreed() {
        // With agreement given, getLoginFragment no longer returns the agreement fragment, so the
        // next step is the loading or login fragment.
        addAccountLoginFragment(getIntent());
    }

    @Override
    public void onUserDenied() {
        finish();
    }

    @Override
    public void onInitLoginDataFinished() {
        // The flag must be set before adding, or getLoginFragment would return another
        // LoginLoadingFragment instead of a login fragment.
        mHasCheckLoginAndRegisterConfig = true;
        addAccountLoginFragment(getIntent());
    }

    /**
     * Adds the fragment chosen by getLoginFragment; a null choice (web login started, or an error
     * jump with nothing to map while a fragment is showing) adds nothing.
     */
    private void addAccountLoginFragment(Intent intent) {
        Fragment fragment = getLoginFragment(intent);
        if (fragment == null) {
            Logger.info(TAG, "addAccountLoginFragment>>>empty fragment");
            return;
        }
        // Intent extras form the base and the fragment's own arguments are put over them, so the
        // fragment wins on a shared key: intent "x"=1 and fragment "x"=2 give the fragment "x"=2.
        Bundle args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        Bundle fragmentArgs = fragment.getArguments();
        if (fragmentArgs != null) {
            args.putAll(fragmentArgs);
        }
        fragment.setArguments(args);
        boolean isFromServerErrJump = intent.getBooleanExtra("spte_is_from_pass_through_error_jump", false);
        boolean isCurrentFragmentNotEmpty = getCurrentFragment() != null;
        Logger.info(TAG, "addAccountLoginFragment>>>fragmentName=" +
                fragment.getClass().getSimpleName() + "  isFromServerErrJump=" + isFromServerErrJump
                + "  isCurrentFragmentNotEmpty=" + isCurrentFragmentNotEmpty);
        //服务器下发异常跳转
        if (isFromServerErrJump){
            // Over a showing fragment, the jump target is added and the
            // "spte_is_clear_fragment_rollback" extra is passed on to SystemHelper.addFragment;
            // with an empty container the target replaces the content instead.
            if (isCurrentFragmentNotEmpty){
                boolean isClearFragmentRollback = intent.getBooleanExtra("spte_is_clear_fragment_rollback",
                        false);
                SystemHelper.addFragment(this, fragment, isClearFragmentRollback);
            } else {
                FragmentUtils.replaceFragment(getSupportFragmentManager(), android.R.id.content,
                        fragment);
            }
        } else {
            // Normal entry passes true as the flag argument of SystemHelper.addFragment.
            SystemHelper.addFragment(this, fragment, true);
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Picks the fragment in priority order: the agreement fragment in the setup guide without
     * agreement, the loading fragment until the config is checked, the web page for type 6, a
     * server error jump target, the password fragment after auto-login from registration, then
     * FIDO2, then one-step, then the default from SwitchFragmentUtils.
     */
    private BaseFragment getLoginFragment(Intent intent) {
        if (mOnSetupGuide && !UserAgreementRequester.isUserAgreed(this)) {
            return new UserAgreementFragment();
        }
        Logger.info(TAG, "getLoginFragment>>>mHasCheckLoginAndRegisterConfig=" + mHasCheckLoginAndRegisterConfig);
        LoginRegisterConfig loginRegisterConfig = LoginRegisterTypeHolder.getConfig();
        if (!mHasCheckLoginAndRegisterConfig) {
            return new LoginLoadingFragment();
        }
        int loginAndRegisterType = loginRegisterConfig.getLoginRegisterType();
        Logger.info(TAG, "getLoginFragment>>>loginAndRegisterType=" + loginAndRegisterType);
        // 6: login and register through the web page
        if (loginAndRegisterType == 6) {
            // Builds web login parameters from the config's service id, with skip shown and setup
            // needed; the login outcome returns through onActivityResult, not through a fragment.
            PassportParams params = new PassportParams.PassportParamsBuilder()
                    .setSid(loginRegisterConfig.getServiceId())
                    .setShowSkip(true)
                    .setNeedSetup(true)
                    .build();
            Intent webIntent = PassportWebViewIntents.createWebViewIntent(this, params);
            startActivityForResult(webIntent, REQUEST_CODE_WEB_LOGIN);
            // Null tells addAccountLoginFragment there is nothing to add, since the web page now
            // owns the login.
            return null;
        }
        BaseFragment fragment = null;
        // An error jump whose type maps to no fragment keeps the showing fragment by returning
        // null; only with an empty container does it fall through to the normal choice.
        if (intent.getBooleanExtra("spte_is_from_pass_through_error_jump", false)) {
            fragment = getServerErrorJumpFragment(intent);
            if (fragment != null) {
                return fragment;
            }
            if (getCurrentFragment() != null) {
                return null;
            }
        }
        SNSSupportChecker.check(this);
        boolean isAutoLoginByRegSuccess = isAutoLoginByRegSuccess();
        if (isAutoLoginByRegSuccess) {
            fragment = new PasswordLoginFragment();
        } else {
            // A null from Fido2LoginFragment.newInstance falls back to one-step login, and a null
            // from that falls back to the default login fragment below.
            fragment = Fido2LoginFragment.newInstance();
            if (fragment == null) {
                fragment = OneStepLoginFragment.newInstance(null);
            }
        }
        return fragment == null ? SwitchFragmentUtils.getDefaultLoginFragment() : fragment;
    }

    /**
     * Maps the "spte_type" extra to a login fragment, several types sharing one; for example
     * "login_phone" and "phone" both give PhoneTicketLoginFragment2. An empty or unknown type
     * gives null.
     */
    private BaseFragment getServerErrorJumpFragment(Intent intent) {
        String spteType = intent.getStringExtra("spte_type");
        if (TextUtils.isEmpty(spteType)) {
            return null;
        }
        BaseFragment serverErrorJumpFragment = null;
        switch (spteType) {
            case "login_password_register_phone":
            case "login_password":
                serverErrorJumpFragment = new PasswordLoginFragment();
                break;
            case "login_sim":
                serverErrorJumpFragment = OneStepLoginFragment.newInstance(null);
                break;
            case "input_ticket_verification_code":
                serverErrorJumpFragment = new PhoneTicketLoginFragment();
                break;
            case "login_phone_password_register_email":
            case "login_phone_password":
            case "login_phone":
            case "phone":
                serverErrorJumpFragment = PhoneTicketLoginFragment2.newInstance(null);
                break;
            case "email_with_phone_entrance":
            case "email":
                serverErrorJumpFragment = new InputRegisterEmailFragment();
                break;
            default:
                break;
        }
        return serverErrorJumpFragment;
    }

    private boolean isAutoLoginByRegSuccess() {
        Intent intent = getIntent();
        // Set when registration hands over to login automatically; it sends the user to password
        // login instead of FIDO2 or one-step.
        return intent.getBooleanExtra("extra_auto_login", false);
    }

    /**
     * Sends a help-center click event tagged with the current login state. For one-step login the
     * account count decides it: 1 gives "oneCard", 2 or more "twoCard", and 0 sends no event;
     * other fragments not listed here send nothing.
     */
    private void statClickHelpCenterBtn() {
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        String state = null;
        if (fragment instanceof OneStepLoginFragment) {
            int accountCount = ((OneStepLoginFragment) fragment).getAccountCount();
            if (accountCount == 1) {
                state = "oneCard";
            } else if (accountCount > 1) {
                state = "twoCard";
            }
        } else if (fragment instanceof PhoneTicketLoginFragment2) {
            state = "phoneLogin";
        } else if (fragment instanceof PhoneTicketLoginFragment) {
            state = "smsLoginVerify";
        } else if (fragment instanceof PasswordLoginFragment) {
            state = "passwordLogin";
        }
        if (!TextUtils.isEmpty(state)) {
            StatTracker.getInstance().trackEvent("click", "593.1.0.1.17219", "state", state);
        }
    }

    /**
     * Puts a help icon at the end of the action bar; a click records the stat first and then opens
     * the help center URL in a web view on this activity's display. Without an action bar no icon
     * is shown.
     */
    private void showHelpLink() {
        final ImageView helpLinkView = new ImageView(this);
        helpLinkView.setImageResource(DrawableRes.help_icon);
        helpLinkView.setContentDescription(getResources().getString(StringIds.help_center));
        helpLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statClickHelpCenterBtn();
                Intent intent = PassportWebViewIntents.createWebViewIntentForUrl(LoginActivity.this, AccountConstants.HELP_CENTER_URL);
                DisplayContainerUtils.startActivityOnDisplay(LoginActivity.this, intent);
            }
        });
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setEndView(helpLinkView);
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the shared login type holder, then cancels every background task and releases the
        // page controller so no callback reaches this destroyed activity.
        LoginRegisterTypeHolder.reset();
        // The find-device task is cancelled only while it has not finished; post- and pre-page
        // tasks are cancelled whenever they exist.
        if (mCheckFindDeviceStatusTask != null && mCheckFindDeviceStatusTask.getStatus() != AsyncTask.Status.FINISHED) {
            mCheckFindDeviceStatusTask.cancel(true);
            mCheckFindDeviceStatusTask = null;
        }
        if (mGetLoginPostPagesTask != null) {
            mGetLoginPostPagesTask.cancel();
            mGetLoginPostPagesTask = null;
        }
        if (mGetLoginPrePagesTask != null) {
            mGetLoginPrePagesTask.cancel();
            mGetLoginPrePagesTask = null;
        }
        if (mLoginPrePostPageController != null) {
            mLoginPrePostPageController.cancelAndRelease();
            mLoginPrePostPageController = null;
        }
        AccountEventManager.unregister(this);
        EdgeToEdgeHelper.resetActivityInsets(this);
        super.onDestroy();
    }

    @Override
    protected void setActionBarState() {
        super.setActionBarState();
        // The setup guide keeps the base action bar state; elsewhere the action bar is made
        // non-resizable.
        if (mOnSetupGuide) {
            return;
        }
        if (getAppCompatActionBar() != null) {
            getAppCompatActionBar().setResizable(false);
        }
    }

    @Override
    public void setTheme(int resId) {
        // The display theme is applied after the base theme so its settings take effect on top of
        // it.
        super.setTheme(resId);
        DisplayContainerUtils.applyDisplayTheme(this);
    }

    @Override
    public void onBackPressed() {
        // With the back key disabled by the intent, back presses are consumed and the activity
        // stays open.
        if (mDisableBackKey) {
            return;
        }
        SystemHelper.getContentFragment(this);
        super.onBackPressed();
    }

    @Override
    public void onLoginSuccess(AccountInfo accountInfo, boolean passwordLogin) {
        Logger.info(TAG, "onLoginSuccess>>>accountInfo=" + accountInfo + "  mHandlingLoginSuc=" + mHandlingLoginSuc);
        if (!mHandlingLoginSuc && accountInfo != null
                && !TextUtils.isEmpty(accountInfo.userId) && !TextUtils.isEmpty(accountInfo.authToken)) {
            mHandlingLoginSuc = true;
            mPasswordLogin = passwordLogin;
            mUserId = accountInfo.userId;
            mAuthToken = accountInfo.authToken;
            onPreLoginSuccess(accountInfo);
        }
    }

    /**
     * Shows a loading dialog while pre-login pages are fetched. An empty or null list goes
     * straight to the success callback; otherwise the dialog is dismissed and a controller runs
     * the pages as pre-login pages (flag true). A load error clears the guard and shows a dialog,
     * with a message only from a LogoutPageException.
     */
    private void onPreLoginSuccess(AccountInfo accountInfo) {
        showLoadingDialog();
        mGetLoginPrePagesTask = LogoutPrePagesTask.startTask(getApplicationContext(), getIntent(),
                accountInfo, mPasswordLogin, new AccountInfoTask.AccountInfoCallback() {

                    public void onPagesLoaded(ArrayList logoutPages) {
                        if (logoutPages == null || logoutPages.isEmpty()) {
                            mLoginPrePageSuccessCallback.onResult(new Bundle());
                        } else {
                            dismissLoadingDialog();
                            mLoginPrePostPageController = new LoginLogoutRequestPageController();
                            mLoginPrePostPageController.start(LoginActivity.this, logoutPages, true,
                                    mLoginPrePageSuccessCallback, mLoginPrePageErrorCallback, mLoginPrePostPageStarter);
                        }
                    }

                    @Override
                    public void run(Object value) {
                        onPagesLoaded((ArrayList) value);
                    }
                }, new AccountInfoTask.AccountInfoErrorCallback() {
                    @Override
                    public void run(Throwable error) {
                        mHandlingLoginSuc = false;
                        dismissLoadingDialog();
                        String errorMsg = null;
                        if (error instanceof XiaomiAccountLogoutPageProvider.LogoutPageException) {
                            errorMsg = error.getMessage();
                        }
                        LoginErrorDialog.showLoginError(LoginActivity.this, errorMsg, null);
                    }
                });
    }

    /**
     * mLoginSuccess is set first so onResume stops checking for an existing account. The account
     * is saved before anything that reads it, then the notification is cancelled, login push
     * cleared, the FIDO2 login time stored and all config re-requested.
     */
    private void onPostLoginSuccess() {
        mLoginSuccess = true;
        AccountManagerHelper.getInstance(this).saveAccountInfo(new AccountInfo.Builder()
                .userId(mUserId)
                .authToken(mAuthToken)
                .build());
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(-255);
        LoginPushHandler.clearLoginPush(getApplicationContext());
        Fido2Manager.getInstance().saveAccountLoginTime(mUserId);
        AccountConfigHelper.forceRequestAll();

        Bundle args = new Bundle();
        // LoginSuccessTaskService is started with an explicit class and package, carrying the
        // find-device flag.
        args.putBoolean("is_find_device_status_open", mIsFindDeviceStatusOpen);
        Intent intent = new Intent(this, LoginSuccessTaskService.class);
        intent.setPackage(getPackageName());
        intent.putExtras(args);
        startService(intent);
        processLoginResult();
        // Privacy-agreement and ad-switch sync tasks run on the shared executor after the result
        // handling has started.
        new PrivacyAgreeTask(this).executeOnExecutor(ExecutorUtil.getExecutor());
        new AdSwitchSyncTask(getApplicationContext()).executeOnExecutor(ExecutorUtil.getExecutor());
    }

    private void processLoginResult() {
        Logger.info(TAG, "online login success");
        // User data query and device info upload, with the device name, are started for every
        // success before the branch below.
        XiaomiAccountTaskService.startQueryUserData(this);
        final String deviceName = DeviceNameUtils.getDeviceName(getApplicationContext());
        HashMap<String, String> args = new HashMap<>();
        args.put("deviceName", deviceName);
        XiaomiAccountTaskService.startUploadDeviceInfo(this, args);

        // Social bind path: the user id and encrypted id come from the current account, and the
        // flag is cleared before the asynchronous work so the bind runs once.
        if (mSNSBindByAccount) {
            mHandlingLoginSuc = false;
            AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(getApplicationContext());
            Account account = AccountManagerHelper.getInstance(getApplicationContext()).getCurrentAccount();
            String userId = account.name;
            String encryptedUserId = accountManagerHelper.getUserData(account, "encrypted_user_id");
            // The token may come from the network: it is waited for off the main thread, and the
            // bind page opens on the main thread once it is there.
            mSNSBindByAccount = false;
            // The service token is fetched on the executor and waited for there with get(); the
            // bind page then opens on the main thread unless the activity was destroyed meanwhile.
            ExecutorUtil.getExecutor().execute(() -> {
                String authToken = accountManagerHelper.getServiceToken(account, "passportapi", null).get().serviceToken;
                runOnUiThread(() -> {
                    if (isDestroyed()) return;
                    AccountInfo accountInfo = new AccountInfo.Builder()
                            .userId(userId)
                            .encryptedUserId(encryptedUserId)
                            .authToken(authToken)
                            .build();
                    // The bind page is opened through the SNSLoginViewFragment found by tag among
                    // the child fragments of the content fragment, with the bind parameter from
                    // the intent.
                    SNSLoginViewFragment snsLoginViewFragment = (SNSLoginViewFragment) getSupportFragmentManager()
                            .findFragmentById(android.R.id.content)
                            .getChildFragmentManager()
                            .findFragmentByTag("SNSLoginViewFragment");


                    snsLoginViewFragment.gotoNeedLoginForBindPage(
                            accountInfo, (SNSBindParameter) getIntent().getParcelableExtra("sns_bind_parameter"));
                });
            });
        } else {
            // Normal path: nothing more happens if the activity is already finishing.
            if (isFinishing()) return;
            // A secondary user signing in with the owner's account gets a warning dialog instead
            // of post-login pages.
            if (needShowSyncWarning(mUserId)) {
                Logger.info(TAG, "not main user and same account with main user");


                showNotShowSyncSettingsActivityDialog();
            } else {
                // Cancels any earlier post-page task before a new one may be started.
                if (mGetLoginPostPagesTask != null) {
                    mGetLoginPostPagesTask.cancel();
                }
                // A clone carries the extra values, so getIntent, which finishAndReturn reads
                // later, keeps its original extras.
                Intent intent = (Intent) getIntent().clone();
                intent.putExtra("password_login", mPasswordLogin);
                intent.putExtra("extra_show_skip_login", mOnSetupGuide);
                intent.putExtra("androidPackageName", mCallerPackageName);
                MiuiIntentFlags.setForceSplitFlag(intent);
                boolean needShowSyncSettings = false;
                if (!TextUtils.isEmpty(mCallerPackageName) && mCallerPackageName.contains("com.android.settings")) {
                    needShowSyncSettings = true;
                }
                boolean isLoginPush = TextUtils.equals(intent.getStringExtra("activity_source"),
                        "login_push");
                boolean isAiAction = TextUtils.equals(intent.getStringExtra("activity_source"), "ai_action");
                boolean showLoginPostPages = intent.getBooleanExtra("show_sync_settings", false)
                        || intent.getBooleanExtra("showLoginPostPages", false);

                // Post-login pages are loaded only for callers from Settings, login push, the
                // ai_action source, or a "show_sync_settings" or "showLoginPostPages" extra.
                if (needShowSyncSettings || isLoginPush || showLoginPostPages || isAiAction) {
                    showLoadingDialog();
                    mGetLoginPostPagesTask = new AccountInfoTask(new LoginPageLoader(getApplicationContext(),
                            intent), new AccountInfoTask.AccountInfoCallback() {

                        public void onPagesLoaded(ArrayList logoutPages) {
                            dismissLoadingDialog();
                            // No pages means the flow ends at once.
                            if (logoutPages == null || logoutPages.isEmpty()) {
                                finishAndReturn();
                            } else {
                                mLoginPrePostPageController = new LoginLogoutRequestPageController();
                                mLoginPrePostPageController.start(LoginActivity.this, logoutPages, false,
                                        mLoginPostPageResultCallback, mLoginPostPageResultCallback,
                                        mLoginPrePostPageStarter);
                            }
                        }

                        @Override
                        public void run(Object value) {
                            onPagesLoaded((ArrayList) value);
                        }
                    }, new AccountInfoTask.AccountInfoErrorCallback() {
                        @Override
                        public void run(Throwable error) {
                            // Only a LogoutPageException shows a dialog; any other error ends the
                            // flow, as the account is already saved.
                            dismissLoadingDialog();
                            // Only a LogoutPageException shows a dialog. After other errors the
                            // pages are skipped: the account is saved, so the login ends as it
                            // does when they are done.
                            if (error instanceof XiaomiAccountLogoutPageProvider.LogoutPageException) {
                                LoginErrorDialog.showLoginError(LoginActivity.this,
                                        ((XiaomiAccountLogoutPageProvider.LogoutPageException) error).getMessage(), null);
                            } else {
                                finishAndReturn();
                            }
                        }
                    });
                    mGetLoginPostPagesTask.start();
                } else {
                    Logger.info(TAG, "no need show extra pages");
                    // Rather than calling finishAndReturn directly, an empty page list is given to
                    // the controller with the post-page callback for both outcomes.
                    mLoginPrePostPageController = new LoginLogoutRequestPageController();
                    mLoginPrePostPageController.start(LoginActivity.this, new ArrayList<RequestForResultPage>(), false,
                            mLoginPostPageResultCallback, mLoginPostPageResultCallback, mLoginPrePostPageStarter);
                }
            }
        }
    }

    // 流程结束点
    private void finishAndReturn() {
        // Opens account settings when "is_start_account_home" (default true) is set and the caller
        // is Settings, login push or ai_action, copying all extras and forcing split mode. Then it
        // returns RESULT_OK with user id, token and password flag, and recycles the login data.
        Logger.info(TAG, "finishAndResult");
        boolean isStartAccountHome = getIntent().getBooleanExtra("is_start_account_home", true);
        boolean isLoginPush = TextUtils.equals(getIntent().getStringExtra("activity_source"), "login_push");
        boolean isAiAction = TextUtils.equals(getIntent().getStringExtra("activity_source"), "ai_action");
        if (isStartAccountHome && (isFromSettings() || isLoginPush || isAiAction)) {
            Intent intent = AccountSettingsActivity.getAccountSettingsActivityIntent(this);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intent.putExtras(extras);
            }
            MiuiIntentFlags.setForceSplitFlag(intent);
            startActivity(intent);
        }
        finishOnResult(RESULT_OK, mUserId, mAuthToken, mPasswordLogin);
        LoginDataLoadManager.getInstance().recycle();
    }

    private boolean needShowSyncWarning(String userId) {
        // True only for a non-owner user whose login id equals the owner account's name; for
        // example owner "123" and a secondary user logging in as "123" gives true, while the owner
        // user always gets false.
        if (!AccountUtils.isOwnerUser()) {
            Account ownerAccount = AccountUtils.getOwnerAccount(this);
            if (ownerAccount != null && TextUtils.equals(ownerAccount.name, userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The message is the main text followed by the tip, and only the tip is red: for a
     * 10-character main text and 5-character tip the span covers positions 10 to 15.
     */
    private void showNotShowSyncSettingsActivityDialog() {
        String mainText = getString(StringIds.sync_warning_message);
        String tipText = getString(StringIds.sync_warning_tip);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(mainText).append(tipText);
        sb.setSpan(new ForegroundColorSpan(Color.RED), mainText.length(), mainText.length() + tipText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        new AlertDialog.Builder(this)
                .setTitle(StringIds.sync_warning_title)
                .setMessage(sb)
                .setPositiveButton(StringIds.sync_warning_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finishAndReturn();
                            }
                        })
                .setCancelable(false)
                .create().show();
    }

    private boolean isFromSettings() {
        // True when the caller package name contains "com.android.settings"; an empty or null
        // caller gives false.
        return !TextUtils.isEmpty(mCallerPackageName) && mCallerPackageName.contains("com.android.settings");
    }

    @Override
    public void onCheckPhoneIsActivated(BaseFragment.PhoneActivatedResultRunnable resultRunnable) {
        // Loads the account list on the thread pool and reports true when
        // MiCloudHelper.getSyncState() equals the account count, a null list counting as 0; for
        // example 0 and null give true. Nothing is reported once the activity is finishing.
        AccountListTask task = new AccountListTask.Builder(this).setCallback(new AccountListTask.AccountListCallback() {

            @Override
            public void onAccountsLoaded(List accounts) {
                if (isFinishing()) return;
                int activatedDeviceCount = MiCloudHelper.getSyncState();
                int accountCount = accounts == null ? 0 : accounts.size();
                boolean hasObj = activatedDeviceCount == accountCount;
                if (resultRunnable != null) resultRunnable.run(hasObj);
            }
        }).build();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onReceiveUnhandledAccountInfoLoginEvent(final AccountInfo accountInfo, final boolean passwordLogin) {
        // An event without a user id or token is dropped.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.userId) || TextUtils.isEmpty(accountInfo.authToken)) {
            return;
        }
        // The login is stored as a task and run now if resumed; otherwise onResume runs it.
        mResumePendingTask = new Runnable() {
            @Override
            public void run() {
                onLoginSuccess(accountInfo, passwordLogin);
            }
        };
        if (mIsResumed) {
            mResumePendingTask.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        // A login event that arrived while paused runs first, then is cleared so it runs once.
        if (mResumePendingTask != null) {
            mResumePendingTask.run();
            mResumePendingTask = null;
        }
        Trace.beginSection("LoginActivityResume");
        // finishIfAccountExist is skipped after this activity's own login succeeded; window insets
        // are set up only if the activity stayed open.
        boolean finishedForExistingAccount = !mLoginSuccess && finishIfAccountExist();
        Trace.endSection();
        if (!finishedForExistingAccount) {
            EdgeToEdgeHelper.onActivityCreatedInsets(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so account events arriving while paused wait for the next onResume.
        mIsResumed = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        EdgeToEdgeHelper.onConfigurationChanged(this, newConfig);
    }
}
