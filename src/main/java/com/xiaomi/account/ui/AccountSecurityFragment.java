package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.DisplayContainerUtils;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ThemeIds;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.sns.lib.SNSPlatform;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.fido2sdk.common.SupportedAuthenticator;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.ExecutorUtil;

import callback.ResultCallback;

import account.cloud.IntentUtils;
import account.cloud.PassportWebViewIntents;
import account.cloud.PrefReminderHelper;
import account.cloud.ToastUtils;
import account.cloud.UserInfoFormatter;
import account.error.ServerResponseException;
import account.error.ValidationException;
import account.fido2.AccountFido2Helper;
import account.fido2.Fido2Manager;
import account.fido2.FidoException;
import account.tasks.IdentityAuthTask;
import account.verify.PhoneVerifyManager;
import account.verify.SecurityGuideHelper;
import app.keybox.MasterKeyHelper;
import app.keybox.TwoFactorSetupType;
import app.sns.SnsExtraKeys;
import auth.fido.Fido2Access;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import broadcast.BroadcastUtils;
import app.util.LocaleUtils;
import common.Logger;
import metrics.stats.StatTracker;
import twofactorauth.TwoFactorAuthHelper;
import config.PhoneSwitchConfig;
import u6.IdentityAuthType;
import account.sns.SnsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miuix.appcompat.app.AlertDialog;

/**
 * Implements the click listener so that bindPreferenceListeners can register this fragment for its
 * five plain rows. The two checkbox rows use change listeners set in initPreferences instead.
 */
public class AccountSecurityFragment extends AccountPreferenceFragment implements Preference.OnPreferenceClickListener {
    
    /**
     * Created on the main looper in the constructor, so posted query tasks update preferences on
     * the UI thread. onDestroy removes every pending post from it.
     */
    private Handler handler;
    /**
     * Non-null only between onResume and onPause. The null check in onPause relies on this, so the
     * receiver is never unregistered twice.
     */
    private SettingsBroadcastReceiver settingsReceiver;
    /**
     * Sent as the "come_from" extra to BindSafeEmailActivity. It holds "loginAndSecurity" by
     * default and for the email row, and "bindBanner" when the security-guide banner starts the
     * email flow.
     */
    private String comeFrom;
    private AccountVerifyGuidePreference verifyGuidePref;
    private AccountCheckBoxPreference fido2CheckBoxPref;
    private AccountCheckBoxPreference twoFactorCheckBoxPref;
    /**
     * Stays null when the account fails to load in onCreate; refreshFido2Status checks for that
     * before using it.
     */
    private AccountFido2Helper fido2Manager;
    /**
     * Non-null while an identity check is running. startIdentityAuth ignores new requests until a
     * callback clears this field or onDestroy cancels the task.
     */
    private IdentityAuthTask identityAuthTask;
    /**
     * The same single-run guard, applied to the MODIFY_SAFE_PHONE identity check used by the phone
     * step of two-factor setup.
     */
    private IdentityAuthTask phoneAuthTask;
    /**
     * Filled on first use by hasThirdPartyLogin with the three platforms checked for a binding.
     */
    List snsList;
    /**
     * Remembers which identity check is running, so that success (directly, or after the
     * notification activity returns with request code 16) opens the matching screen.
     */
    private IdentityAuthType pendingAuthType;
    private AlertDialog changePasswordDialog;
    private AlertDialog fido2UnregisterDialog;
    /**
     * Time of the last accepted FIDO2 toggle; zero means no toggle has been accepted yet. Toggles
     * within 1000 ms of it are ignored.
     */
    private long lastFido2ClickTime = 0;
    /**
     * The same debounce timestamp, kept for the two-factor toggle.
     */
    private long lastTwoFactorClickTime = 0;
    /**
     * Setup steps required before two-factor can open, taken from ValidationException.getErrors().
     * It is null when no setup flow is running.
     */
    private String[] twoFactorTypes;
    /**
     * Position of the current step in twoFactorTypes. It is reset to 0 whenever the list is
     * replaced or cleared.
     */
    private int twoFactorIndex = 0;
    
    /**
     * Starts a background two-factor status query, then refreshes the checkbox from whatever
     * status is stored at that moment. A later TWO_FACTOR_CHANGED broadcast calls
     * refreshTwoFactorStatus again.
     */
    private Runnable queryTwoFactorTask = new Runnable() {
        @Override
        public void run() {
            XiaomiAccountTaskService.startQueryUserTwoFactorAuth(getActivity());
            refreshTwoFactorStatus();
        }
    };
    
    /**
     * Posted on every resume. It starts a background security-data query and refreshes all rows
     * from the user data already stored.
     */
    private Runnable queryUserSecurityTask = new Runnable() {
        @Override
        public void run() {
            XiaomiAccountTaskService.startQueryUserSecurityData(getActivity());
            refreshPhonePref();
            refreshEmailPref();
            refreshThirdPartyLogin();
            refreshVerifyGuide();
            refreshPasswordPref();
        }
    };
    
    /**
     * Each identity-check callback calls this first, which hides the spinner and frees the guard
     * so another check can start.
     */
    private void clearIdentityAuthTask() {
        dismissLoadingDialog();
        identityAuthTask = null;
    }

    /**
     * Reached from the task's onSuccess or from request code 16. The "extra_identity_auth_success"
     * flag tells the opened screen that identity is already verified, and any other auth type does
     * nothing.
     */
    private void handleIdentityAuthSuccess(IdentityAuthType authType) {
        if (authType == null) {
            return;
        }
        switch (authType) {
            case CHANGE_PASSWORD: {
                Intent intent = new Intent(getActivity(), SetPasswordActivity.class);
                intent.putExtra("extra_identity_auth_success", true);
                startActivity(intent);
                break;
            }
            case SEND_EMAIL_ACTIVATE_MESSAGE: {
                Intent intent = new Intent(getActivity(), BindSafeEmailActivity.class);
                intent.putExtra("extra_identity_auth_success", true);
                intent.putExtra("come_from", comeFrom);
                startActivity(intent);
                break;
            }
            default: {
            }
        }
    }

    /**
     * Walks twoFactorTypes from twoFactorIndex. Example: for a two-entry list, step 0 runs first;
     * when its activity returns RESULT_OK, onActivityResult raises the index to 1 and calls this
     * again; after step 1 the index reaches 2, which equals the length, so the else branch retries
     * opening two-factor.
     */
    private void processTwoFactorSetup() {
        if (this.twoFactorTypes != null && this.twoFactorIndex < this.twoFactorTypes.length) {
            String setupType = this.twoFactorTypes[this.twoFactorIndex];
            final TwoFactorSetupType typeEnum = TwoFactorSetupType.fromValue(setupType);
            // An unrecognised step is logged and skipped, by moving to the next index and
            // recursing.
            if (typeEnum == null) {
                Log.e("AccountSecurityFragment", "Unknown two factor auth type: " + setupType);
                this.twoFactorIndex++;
                processTwoFactorSetup();
                return;
            }
            // Enum values outside the three cases below keep request code 0 and go straight to the
            // generic startSetup call.
            int requestCode = 0;
            switch (typeEnum) {
                case SET_EMAIL:
                    // 2004 is one of the codes that onActivityResult treats as a setup step,
                    // advancing on RESULT_OK.
                    requestCode = 2004;
                    break;
                case SET_PASSWORD:
                    // The password step asks first. Confirming launches setup under 2002, and if
                    // startSetup launches nothing the step counts as done and the next one runs.
                    new AlertDialog.Builder(getContext()).setTitle(StringIds.twoFactorSetPasswordTitle).setMessage(StringIds.twoFactorSetPasswordMessage).setPositiveButton(StringIds.twoFactorSetPasswordConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!typeEnum.startSetup(AccountSecurityFragment.this, 2002)) {
                                AccountSecurityFragment.this.twoFactorIndex++;
                                AccountSecurityFragment.this.processTwoFactorSetup();
                            }
                        }
                    }).setNegativeButton(StringIds.twoFactorSetPasswordCancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining, or cancelling the dialog below, abandons the whole setup
                            // flow. The checkbox is unchecked only when visible, which matches
                            // onActivityResult.
                            AccountSecurityFragment.this.resetTwoFactorSetup();
                            if (AccountSecurityFragment.this.twoFactorCheckBoxPref.isVisible()) {
                                AccountSecurityFragment.this.twoFactorCheckBoxPref.setChecked(false);
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            AccountSecurityFragment.this.resetTwoFactorSetup();
                            if (AccountSecurityFragment.this.twoFactorCheckBoxPref.isVisible()) {
                                AccountSecurityFragment.this.twoFactorCheckBoxPref.setChecked(false);
                            }
                        }
                    }).show();
                    // Returning here keeps the generic startSetup below from also running; the
                    // dialog's buttons carry the flow on.
                    return;
                case SET_PHONE:
                    // The phone step needs its own identity check first, and then continues
                    // asynchronously through startTwoFactorSetPhone under 2003.
                    processPhoneIdentityAuth();
                    return;
            }
            if (!typeEnum.startSetup(this, requestCode)) {
                this.twoFactorIndex++;
                processTwoFactorSetup();
            }
        }
        else {
            // Reached when every step is done, or at once when getErrors gave null. The token is
            // read again because setup steps may have stored a new one.
            dismissLoadingDialog();
            String authST = AccountManagerHelper.get((Context)this.getActivity()).getUserData(this.account, "identity_auth_token");
            TwoFactorAuthHelper.open(MasterKeyHelper.getMasterKey(), this.createOpenTwoFactorCallback(), authST);
        }
    }

    /**
     * has_password is stored as the string "true". The red point shows only when no password is
     * set and the reminder is unread; the summary is blank once a password exists.
     */
    private void refreshPasswordPref() {
        AccountManagerHelper manager = AccountManagerHelper.get(getActivity());
        String ifSetPwdStr = manager.getUserData(account, "has_password");
        boolean hasSetPwd = TextUtils.equals(ifSetPwdStr, String.valueOf(true));
        boolean isUnReadPRofile = PrefReminderHelper.shouldShowReminder(getContext(), "un_read_type_account_ps");
        this.setPreferenceChecked("pref_account_password", !hasSetPwd && isUnReadPRofile);
        this.setPreferenceSummary("pref_account_password", hasSetPwd ? "" : this.getString(StringIds.passwordNotSetSummary));
    }

    private void refreshVerifyGuide() {
        String content = SecurityGuideHelper.getSecurityGuideDesc(this.getContext());
        this.verifyGuidePref.setContent(content);
        // The exposure stat is recorded only while the banner is visible, and it is labelled with
        // the current guide status name.
        if (this.verifyGuidePref.isVisible()) {
            int securityGuideStatus = SecurityGuideHelper.getCurAmendStatus(this.getActivity(), true);
            StatTracker.getInstance().trackEvent("expose", "593.13.0.1.17744", "content", SecurityGuideHelper.getStatusName(securityGuideStatus));
        }
    }

    private void refreshThirdPartyLogin() {
        // The summary stays blank when any of the three checked platforms is bound, and otherwise
        // shows the not-bound text.
        this.setPreferenceSummary("pref_third_party_login", this.hasThirdPartyLogin() ? "" : this.getString(StringIds.thirdPartyNotBoundSummary));
    }

    /**
     * get() blocks until the passportapi token arrives, which is why the work runs on the
     * executor. The token is then invalidated, dropping the cached copy after two-factor opens.
     * The account is copied into a final local because the runnable runs later.
     */
    private void refreshServiceToken() {
        final AccountManagerHelper accountManagerHelper = AccountManagerHelper.get(this.getContext());
        final Account tokenAccount = this.account;
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ServiceTokenResult serviceTokenResult = accountManagerHelper.getServiceToken(tokenAccount, "passportapi", null).get();
                accountManagerHelper.invalidateServiceToken(serviceTokenResult);
            }
        });
    }

    /**
     * Reads from the helper's current account rather than this.account. "0" shows the box
     * unchecked, "1" shows it checked and "2" hides it; any other value, null included, leaves the
     * box as it was.
     */
    private void refreshTwoFactorStatus() {
        AccountManagerHelper accountManager = AccountManagerHelper.get(this.getContext());
        String twoFactorStatus = accountManager.getUserData(accountManager.getAccount(), "acc_two_factor_auth_status");
        Logger.info("AccountSecurityFragment", "twoFactorStatus:" + twoFactorStatus);
        if (TextUtils.equals((CharSequence)twoFactorStatus, (CharSequence)"0")) {
            this.twoFactorCheckBoxPref.setVisible(true);
            this.twoFactorCheckBoxPref.setChecked(false);
        }
        else if (TextUtils.equals((CharSequence)twoFactorStatus, (CharSequence)"1")) {
            this.twoFactorCheckBoxPref.setVisible(true);
            this.twoFactorCheckBoxPref.setChecked(true);
        }
        else if (TextUtils.equals((CharSequence)twoFactorStatus, (CharSequence)"2")) {
            this.twoFactorCheckBoxPref.setVisible(false);
        }
    }

    private void refreshEmailPref() {
        AccountManager am = (AccountManager)this.getActivity().getSystemService(Context.ACCOUNT_SERVICE);
        String email = am.getUserData(this.account, "acc_user_email");
        // An empty or missing email sets the red point only if its reminder is unread; otherwise
        // the summary shows the formatted address.
        boolean noEmail = TextUtils.isEmpty((CharSequence)email);
        boolean isUnReadEmail = PrefReminderHelper.shouldShowReminder(this.getContext(), "un_read_type_account_email");
        this.setPreferenceChecked("pref_account_useremail", noEmail && isUnReadEmail);
        this.setPreferenceSummary("pref_account_useremail", noEmail ? this.getString(StringIds.notBoundSummary) : UserInfoFormatter.format(email));
    }

    private void refreshPhonePref() {
        boolean isUnReadMessage = PrefReminderHelper.shouldShowReminder(this.getContext(), "un_read_type_account_phone");
        // The row is hidden when the summary is null or empty, which happens when no phone is
        // bound and config hides unbound rows, or when there is no context.
        String summary = this.getPhoneSummary(true);
        Preference prefPhone = this.findPreference("pref_account_userphone");
        if (!TextUtils.isEmpty((CharSequence)summary)) {
            prefPhone.setVisible(true);
            this.setPreferenceSummary("pref_account_userphone", summary);
            this.setPreferenceChecked("pref_account_userphone", isUnReadMessage);
        }
        else {
            prefPhone.setVisible(false);
        }
    }

    /**
     * Registration requires a selected account and a set password; without a password the
     * set-password dialog opens instead. The checkbox is changed only by the callback below,
     * because the change listener always returns false.
     */
    private void registerFido2(SupportedAuthenticator.Authenticator authenticator, String notificationAuthToken) {
        AccountManagerHelper accountMgrHelper = AccountManagerHelper.get(this.getContext());
        Account selectedAccount = accountMgrHelper.getAccount();
        if (selectedAccount == null) {
            Logger.info("AccountSecurityFragment", "registerFido>>>account is null");
            return;
        }
        String ifSetPwdStr = accountMgrHelper.getUserData(selectedAccount, "has_password");
        boolean ifSetPwd = TextUtils.equals((CharSequence)ifSetPwdStr, (CharSequence)String.valueOf(true));
        if (!ifSetPwd) {
            Logger.info("AccountSecurityFragment", "registerFido>>>has no pwd");
            this.showChangePasswordDialog();
            return;
        }
        this.showLoadingDialog();
        this.fido2Manager.registration(selectedAccount, authenticator, notificationAuthToken, new ResultCallback() {
            @Override
            public void onError(final Throwable e) {
                StatTracker.getInstance().trackEvent("click", "593.13.0.1.32106", "result", 0, "type", 1);
                // When checkActivity gives null, the callback stops without touching any UI.
                final Activity activity = checkActivity();
                if (activity == null) {
                    return;
                }
                AccountSecurityFragment.this.dismissLoadingDialog();
                // A failure leaves the fingerprint unregistered, so the box goes back to
                // unchecked.
                AccountSecurityFragment.this.fido2CheckBoxPref.setChecked(false);
                if (e instanceof ServerResponseException) {
                    final ServerResponseException exception = (ServerResponseException)e;
                    final String url = exception.getNotificationUrl();
                    // A server error asking for verification picks its route by URL. Example: an
                    // empty URL gives 1001, so password verification runs and its RESULT_OK
                    // retries registration with a null token; a non-empty URL gives 1002, and the
                    // returned token is passed to the retry.
                    final int requestCode = TextUtils.isEmpty((CharSequence)url) ? 1001 : 1002;
                    AccountSecurityFragment.this.notifyByUrlOrPassword(requestCode, url);
                }
                else {
                    AccountSecurityFragment.this.fido2Manager.handleError(AccountSecurityFragment.this.requireActivity(), e);
                }
            }
            
            @Override
            public void onSuccess(final Object data) {
                this.handleResult((Boolean)data);
            }

            public void handleResult(final Boolean aBoolean) {
                AccountSecurityFragment.this.dismissLoadingDialog();
                // The box mirrors the helper's Boolean result, and the same result is recorded as
                // 1 or 0 in the stat.
                AccountSecurityFragment.this.fido2CheckBoxPref.setChecked(aBoolean);
                StatTracker.getInstance().trackEvent("click", "593.13.0.1.32106", "result", (boolean)aBoolean ? 1 : 0, "type", 1);
            }
        });
    }

    /**
     * Called after request 2006 returns, so that the newly stored token is used for the close
     * call.
     */
    private void closeTwoFactorAuth() {
        this.showLoadingDialog();
        String authST = AccountManagerHelper.get((Context)this.getActivity()).getUserData(this.account, "identity_auth_token");
        TwoFactorAuthHelper.close(this.createCloseTwoFactorCallback(), authST);
    }

    /**
     * Called after request 2005 returns with a freshly stored token.
     */
    private void openTwoFactorAuth() {
        this.showLoadingDialog();
        String authST = AccountManagerHelper.get((Context)this.getActivity()).getUserData(this.account, "identity_auth_token");
        TwoFactorAuthHelper.open(MasterKeyHelper.getMasterKey(), this.createOpenTwoFactorCallback(), authST);
    }

    private void bindPreferenceListeners() {
        this.setPreferenceListenerByKey("pref_account_userphone", this);
        this.setPreferenceListenerByKey("pref_account_useremail", this);
        this.setPreferenceListenerByKey("pref_third_party_login", this);
        this.setPreferenceListenerByKey("pref_account_password", this);
        this.setPreferenceListenerByKey("pref_account_verify_guide", this);
    }

    /**
     * Shown by checkFido2Registration with the helper's error text. Retry goes straight back to
     * fingerprint registration without a token.
     */
    private void showFingerprintDialog(String message) {
        new AlertDialog.Builder(this.getContext()).setTitle(StringIds.fingerprintDialogTitle).setMessage(message).setPositiveButton(StringIds.fingerprintRetry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountSecurityFragment.this.registerFido2(SupportedAuthenticator.Authenticator.FINGERPRINT, null);
            }
        }).setNegativeButton(StringIds.cancel, null).create().show();
    }

    /**
     * All labels are resource ids. A null listener just lets the button close the dialog.
     */
    private void showConfirmDialog(int title, int message, int positiveLabel, DialogInterface.OnClickListener positiveClick, int negativeLabel, DialogInterface.OnClickListener negativeClick) {
        new AlertDialog.Builder(this.getActivity()).setTitle(title).setMessage(message).setPositiveButton(positiveLabel, positiveClick).setNegativeButton(negativeLabel, negativeClick).create().show();
    }

    /**
     * The dialog is built once and reused, and nothing happens while it is already on screen. Its
     * positive button starts the CHANGE_PASSWORD identity check, whose success opens
     * SetPasswordActivity.
     */
    private void showChangePasswordDialog() {
        if (this.changePasswordDialog != null && this.changePasswordDialog.isShowing()) {
            return;
        }
        if (this.changePasswordDialog == null) {
            this.changePasswordDialog = new AlertDialog.Builder(this.getContext()).setTitle(StringIds.passwordRequiredTitle).setMessage(StringIds.passwordRequiredMessage).setPositiveButton(StringIds.setPassword, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountSecurityFragment.this.startIdentityAuth(IdentityAuthType.CHANGE_PASSWORD);
                }
            }).setNegativeButton(StringIds.cancel, null).show();
        }
        this.changePasswordDialog.show();
    }

    private void showFido2UnregisterDialog() {
        if (this.fido2UnregisterDialog != null && this.fido2UnregisterDialog.isShowing()) {
            return;
        }
        if (this.fido2UnregisterDialog == null) {
            // Made non-cancelable so the user must pick a button; confirming unregisters without a
            // notification token.
            this.fido2UnregisterDialog = new AlertDialog.Builder(this.getContext()).setTitle(StringIds.fido2UnregisterTitle).setMessage(StringIds.fido2UnregisterMessage).setCancelable(false).setPositiveButton(17039370, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountSecurityFragment.this.unregisterFido2(null);
                }
            }).setNegativeButton(StringIds.cancel, null).create();
        }
        this.fido2UnregisterDialog.show();
    }

    /**
     * Only the presence of the token is logged. If startSetup launches nothing, the phone step
     * counts as done and the flow moves on.
     */
    private void startTwoFactorSetPhone() {
        String authST = AccountManagerHelper.get((Context)this.getActivity()).getUserData(this.account, "identity_auth_token");
        Logger.info("AccountSecurityFragment", "startTwoFactorSetPhone hasAuthST:" + !TextUtils.isEmpty(authST));
        if (!TwoFactorSetupType.SET_PHONE.startSetup(this, 2003)) {
            ++this.twoFactorIndex;
            this.processTwoFactorSetup();
        }
    }

    /**
     * Deletes the registration stored for the selected account's name. Request codes 1003 and 1004
     * mirror the registration pair, so onActivityResult retries the deletion instead.
     */
    private void unregisterFido2(String notificationAuthToken) {
        AccountManagerHelper accountMgrHelper = AccountManagerHelper.get(this.getContext());
        Account selectedAccount = accountMgrHelper.getAccount();
        if (selectedAccount == null) {
            Logger.info("AccountSecurityFragment", "unRegisterFido>>>account is null");
            return;
        }
        this.showLoadingDialog();
        final String userName = selectedAccount.name;
        this.fido2Manager.deleteRegister(userName, notificationAuthToken, new ResultCallback() {
            @Override
            public void onError(final Throwable e) {
                StatTracker.getInstance().trackEvent("click", "593.13.0.1.32106", "result", 0, "type", 0);
                final Activity activity = checkActivity();
                if (activity == null) {
                    return;
                }
                AccountSecurityFragment.this.dismissLoadingDialog();
                // The deletion failed, so the fingerprint is still registered and the box goes
                // back to checked.
                AccountSecurityFragment.this.fido2CheckBoxPref.setChecked(true);
                if (e instanceof ServerResponseException) {
                    final ServerResponseException exception = (ServerResponseException)e;
                    final String url = exception.getNotificationUrl();
                    final int requestCode = TextUtils.isEmpty((CharSequence)url) ? 1003 : 1004;
                    AccountSecurityFragment.this.notifyByUrlOrPassword(requestCode, url);
                }
                else {
                    AccountSecurityFragment.this.fido2Manager.handleError(AccountSecurityFragment.this.requireActivity(), e);
                }
            }
            
            @Override
            public void onSuccess(final Object data) {
                this.handleResult((Boolean)data);
            }

            public void handleResult(final Boolean aBoolean) {
                AccountSecurityFragment.this.dismissLoadingDialog();
                // A true result means deletion succeeded, so the box is inverted to unchecked.
                AccountSecurityFragment.this.fido2CheckBoxPref.setChecked(!aBoolean);
                StatTracker.getInstance().trackEvent("click", "593.13.0.1.32106", "result", (boolean)aBoolean ? 1 : 0, "type", 0);
            }
        });
    }

    private void sendEmailVerification() {
        AccountManagerHelper manager = AccountManagerHelper.get(this.getActivity());
        String oldEmail = manager.getUserData(this.account, "acc_user_email");
        // With no email the identity check starts at once; with an existing email the user first
        // confirms replacing it. Both paths end at BindSafeEmailActivity.
        if (TextUtils.isEmpty((CharSequence)oldEmail)) {
            this.startIdentityAuth(IdentityAuthType.SEND_EMAIL_ACTIVATE_MESSAGE);
        }
        else {
            this.showConfirmDialog(StringIds.changeEmailTitle, StringIds.changeEmailMessage, 17039370, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountSecurityFragment.this.startIdentityAuth(IdentityAuthType.SEND_EMAIL_ACTIVATE_MESSAGE);
                }
            }, 17039360, null);
        }
    }

    private void refreshFido2Status() {
        // A remote config flag gates the whole check. A missing helper also stops it, leaving the
        // box hidden as initPreferences set it.
        boolean isConfigShowRegister = Fido2Access.getFido2Options().isShowRegister();
        Logger.info("AccountSecurityFragment", "updateFido2Status>>>isConfigShowRegister=" + isConfigShowRegister);
        if (!isConfigShowRegister || this.fido2Manager == null) {
            return;
        }
        // Local support and registration state fill the box first; the callback below then hides
        // it if no authenticator is supported, or confirms registration with the server.
        this.fido2CheckBoxPref.setVisible(Fido2Manager.getInstance().isFido2Supported());
        this.fido2CheckBoxPref.setChecked(Fido2Manager.getInstance().isFidoRegistered());
        this.fido2Manager.getSupportedAuthenticators(new ResultCallback() {
            @Override
            public void onError(Throwable e) {
                AccountSecurityFragment.this.fido2CheckBoxPref.setVisible(false);
            }
            
            @Override
            public void onSuccess(Object data) {
                this.handleResult((Boolean)data);
            }

            public void handleResult(final Boolean aBoolean) {
                if (aBoolean) {
                    AccountSecurityFragment.this.checkFido2Registration(AccountSecurityFragment.this.account);
                } else {
                    AccountSecurityFragment.this.fido2CheckBoxPref.setVisible(false);
                }
            }
        });
    }

    /**
     * On success the box is shown and checked to match the server's answer. On error, a
     * FidoException with code 71015 hides the box; any other error leaves it visible and
     * unchecked. A FidoException's message also opens the retry dialog, and pass-through info from
     * an InvalidResponseException goes to its handler.
     */
    private void checkFido2Registration(Account account) {
        this.fido2Manager.isRegistered(account.name, true, AccountFido2Helper.UsageScene.USER_SECURITY.value, new ResultCallback() {
            @Override
            public void onError(final Throwable e) {
                final Activity activity = checkActivity();
                if (activity == null) {
                    return;
                }
                boolean registered = true;
                if (e instanceof FidoException) {
                    FidoException exception = (FidoException)e;
                    if (exception.code == 71015) {
                        registered = false;
                    } else {
                        AccountSecurityFragment.this.showFingerprintDialog(exception.message);
                    }
                } else if (e instanceof InvalidResponseException) {
                    InvalidResponseException invalidResponseException = (InvalidResponseException)e;
                    PassThroughErrorInfo errorInfo = invalidResponseException.getPassThroughErrorInfo();
                    PassThroughErrorHandler.handle(activity, errorInfo);
                }
                AccountSecurityFragment.this.fido2CheckBoxPref.setVisible(registered);
                if (registered) {
                    AccountSecurityFragment.this.fido2CheckBoxPref.setChecked(false);
                    StatTracker.getInstance().trackEvent("expose", "593.13.0.1.32103");
                }
            }
            
            @Override
            public void onSuccess(Object data) {
                this.handleResult((Boolean)data);
            }

            public void handleResult(Boolean aBoolean) {
                AccountSecurityFragment.this.fido2CheckBoxPref.setVisible(true);
                AccountSecurityFragment.this.fido2CheckBoxPref.setChecked(aBoolean);
                StatTracker.getInstance().trackEvent("expose", "593.13.0.1.32103");
            }
        });
    }

    /**
     * Unlike resetTwoFactorSetup, this also cancels the helper's pending operation. It is used
     * when the screen is gone or a verification activity is abandoned.
     */
    private void cancelTwoFactorFlow() {
        this.twoFactorTypes = null;
        this.twoFactorIndex = 0;
        this.dismissLoadingDialog();
        TwoFactorAuthHelper.cancel();
    }

    private TwoFactorAuthHelper.TwoFactorAuthCallback createCloseTwoFactorCallback() {
        return new TwoFactorAuthHelper.TwoFactorAuthCallback() {
            @Override
            public void onResult(boolean status) {
                AccountSecurityFragment.this.dismissLoadingDialog();
                Logger.info("AccountSecurityFragment", "Close TwoFactorAuth setchecked:" + !status);
                // A true status means closing succeeded, so the box is unchecked; false leaves it
                // checked.
                AccountSecurityFragment.this.twoFactorCheckBoxPref.setChecked(!status);
                if (status) {
                    Logger.info("AccountSecurityFragment", "Close TwoFactorAuth Succeed");
                }
            }
            
            @Override
            public void onError(Throwable e, boolean isWebAuth) {
                // If the activity is gone the whole flow is cancelled, because no dialog or
                // activity can be shown.
                final Activity activity = checkActivity();
                if (activity == null) {
                    AccountSecurityFragment.this.cancelTwoFactorFlow();
                    return;
                }
                if (e instanceof ValidationException) {
                    // A ValidationException lists the setup steps required; a
                    // ServerResponseException needs a notification verification first.
                    AccountSecurityFragment.this.handleTwoFactorRequired((ValidationException)e);
                } else if (e instanceof ServerResponseException) {
                    AccountSecurityFragment.this.handleNotificationError((ServerResponseException)e, isWebAuth);
                } else {
                    AccountSecurityFragment.this.dismissLoadingDialog();
                    Logger.info("AccountSecurityFragment", "Close TwoFactorAuth Failed: " + e.toString());
                }
            }
        };
    }

    private TwoFactorAuthHelper.TwoFactorAuthCallback createOpenTwoFactorCallback() {
        return new TwoFactorAuthHelper.TwoFactorAuthCallback() {
            @Override
            public void onResult(boolean status) {
                // Success checks the box, clears the held master key and refreshes the service
                // token. Status false means a master key is needed: verification runs under 2000,
                // and if it can't start, openTwoFactorAfterAuth(11) retries with key version 1.
                if (status) {
                    AccountSecurityFragment.this.dismissLoadingDialog();
                    Logger.info("AccountSecurityFragment", "Open TwoFactorAuth Succeed");
                    AccountSecurityFragment.this.twoFactorCheckBoxPref.setChecked(status);
                    MasterKeyHelper.clear();
                    AccountSecurityFragment.this.refreshServiceToken();
                }
                else {
                    Logger.info("AccountSecurityFragment", "Open TwoFactorAuth need MK, should not happen");
                    final Activity activity = checkActivity();
                    if (activity == null) {
                        AccountSecurityFragment.this.dismissLoadingDialog();
                        AccountSecurityFragment.this.cancelTwoFactorFlow();
                        return;
                    }
                    AccountSecurityFragment.this.dismissLoadingDialog();
                    if (!MasterKeyHelper.startMasterKeyVerify(AccountSecurityFragment.this, 2000)) {
                        AccountSecurityFragment.this.openTwoFactorAfterAuth(11);
                    }
                }
            }
             
            @Override
            public void onError(Throwable e, boolean isWebAuth) {
                final Activity activity = checkActivity();
                if (activity == null) {
                    AccountSecurityFragment.this.cancelTwoFactorFlow();
                    return;
                }
                if (e instanceof ValidationException) {
                    AccountSecurityFragment.this.handleTwoFactorRequired((ValidationException)e);
                } else if (e instanceof ServerResponseException) {
                    AccountSecurityFragment.this.handleNotificationError((ServerResponseException)e, isWebAuth);
                } else {
                    AccountSecurityFragment.this.dismissLoadingDialog();
                    Logger.info("AccountSecurityFragment", "Open TwoFactorAuth Failed: " + e.toString());
                    // Any other error ends the attempt, so the held master key is cleared as well.
                    MasterKeyHelper.clear();
                }
            }
        };
    }

    /**
     * Runs one identity check at a time on the shared executor, using the stored
     * identity_auth_token. If the server asks for a notification check, that activity runs under
     * request code 16, and its result resumes the pending auth type.
     */
    private void startIdentityAuth(IdentityAuthType authType) {
        if (this.identityAuthTask != null) {
            return;
        }
        this.showLoadingDialog();
        this.pendingAuthType = authType;
        String authToken = AccountManagerHelper.get(this.getActivity()).getUserData(this.account, "identity_auth_token");
        this.identityAuthTask = new IdentityAuthTask(this.getActivity(), authToken, authType, new IdentityAuthTask.IdentityAuthCallback() {
            @Override
            public void onFailed(int errorCode) {
                AccountSecurityFragment.this.clearIdentityAuthTask();
                ToastUtils.showToast(errorCode);
            }
            
            @Override
            public void onSuccess() {
                AccountSecurityFragment.this.clearIdentityAuthTask();
                AccountSecurityFragment.this.handleIdentityAuthSuccess(AccountSecurityFragment.this.pendingAuthType);
            }
            
            @Override
            public void onPassThroughError(PassThroughErrorInfo passThroughError) {
                AccountSecurityFragment.this.clearIdentityAuthTask();
                PassThroughErrorHandler.handle(AccountSecurityFragment.this.getActivity(), passThroughError);
            }

            @Override
            public void onNotificationRequired(String notificationAuthUrl) {
                AccountSecurityFragment.this.clearIdentityAuthTask();
                Intent notifyIntent = AccountManagerHelper.get(AccountSecurityFragment.this.getActivity()).newNotificationIntent("passportapi", notificationAuthUrl, null, null);
                notifyIntent.putExtra("userId", AccountSecurityFragment.this.account.name);
                notifyIntent.putExtra("passToken", AccountManagerHelper.get(AccountSecurityFragment.this.getActivity()).getPassToken(AccountSecurityFragment.this.account));
                AccountSecurityFragment.this.startActivityForResult(notifyIntent, 16);
            }
        });
        this.identityAuthTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * A second call is ignored while a phone check is running. Failure, or a pass-through error,
     * ends the setup flow. A notification request goes through notifyByUrlOrPassword under 2012,
     * where an empty URL falls back to password verification.
     */
    private void processPhoneIdentityAuth() {
        if (this.phoneAuthTask == null) {
            String authST = AccountManagerHelper.get((Context)this.getActivity()).getUserData(this.account, "identity_auth_token");
            Logger.info("AccountSecurityFragment", "doPhoneIdentityAuth hasAuthST:" + !TextUtils.isEmpty(authST));
            this.phoneAuthTask = new IdentityAuthTask(this.getContext(), authST, IdentityAuthType.MODIFY_SAFE_PHONE, new IdentityAuthTask.IdentityAuthCallback() {
                @Override
                public void onFailed(int errCode) {
                    AccountSecurityFragment.this.phoneAuthTask = null;
                    AccountSecurityFragment.this.resetTwoFactorSetup();
                    ToastUtils.showToastWithDuration(errCode, 1);
                }
                
                @Override
                public void onSuccess() {
                    AccountSecurityFragment.this.phoneAuthTask = null;
                    AccountSecurityFragment.this.startTwoFactorSetPhone();
                }
                
                @Override
                public void onPassThroughError(PassThroughErrorInfo passThroughErrorInfo) {
                    PassThroughErrorHandler.handle(AccountSecurityFragment.this.getActivity(), passThroughErrorInfo);
                    AccountSecurityFragment.this.resetTwoFactorSetup();
                    AccountSecurityFragment.this.phoneAuthTask = null;
                }
                
                @Override
                public void onNotificationRequired(String url) {
                    AccountSecurityFragment.this.phoneAuthTask = null;
                    AccountSecurityFragment.this.notifyByUrlOrPassword(2012, url);
                }
            });
            this.phoneAuthTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
        }
    }

    /**
     * Gives display text when hasDetail is true and short stat codes when it is false. Example
     * with no phone: the detail form is null if config hides unbound rows and the not-bound text
     * otherwise, while the code is "none". With a phone in recycle status, the codes are the
     * not-verified text and "verifyPhone"; otherwise the formatted number and "yes".
     */
    private String getPhoneSummary(boolean hasDetail) {
        Context context = this.getContext();
        if (context != null) {
            AccountManager am = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
            String phoneNum = am.getUserData(this.account, "acc_user_phone");
            String summary = null;
            boolean noPhone = TextUtils.isEmpty((CharSequence)phoneNum);
            if (hasDetail) {
                summary = noPhone ? "" : UserInfoFormatter.format(phoneNum);
            }
            else {
                summary = "yes";
            }
            if (noPhone) {
                if (hasDetail) {
                    summary = (PhoneSwitchConfig.getInstance().shouldHideUnbound() ? null : this.getString(StringIds.notBoundSummary));
                }
                else {
                    summary = "none";
                }
            }
            else if (PhoneVerifyManager.getInstance().isRecycleStatus()) {
                summary = (hasDetail ? this.getString(StringIds.phoneNotVerifiedSummary) : "verifyPhone");
            }
            return summary;
        }
        return null;
    }

    /**
     * Result Activity.RESULT_OK retries with master key version 0, and result code 11 retries
     * with version 1. Any other result abandons the setup and unchecks the box.
     */
    private void openTwoFactorAfterAuth(int resultCode) {
        final String authST = AccountManagerHelper.get(this.getActivity()).getUserData(this.account, "identity_auth_token");
        if (resultCode == Activity.RESULT_OK) {
            this.showLoadingDialog();
            MasterKeyHelper.setVersion(0);
            TwoFactorAuthHelper.open(MasterKeyHelper.getMasterKey(), this.createOpenTwoFactorCallback(), authST);
        }
        else if (resultCode == 11) {
            this.showLoadingDialog();
            MasterKeyHelper.setVersion(1);
            TwoFactorAuthHelper.open(MasterKeyHelper.getMasterKey(), this.createOpenTwoFactorCallback(), authST);
        }
        else {
            this.resetTwoFactorSetup();
            if (this.twoFactorCheckBoxPref.isVisible()) {
                this.twoFactorCheckBoxPref.setChecked(false);
            }
        }
    }

    /**
     * Each ValidationException replaces any earlier step list and restarts from index 0.
     */
    private void handleTwoFactorRequired(ValidationException exception) {
        this.twoFactorTypes = exception.getErrors();
        this.twoFactorIndex = 0;
        this.processTwoFactorSetup();
    }

    /**
     * Callers pass paired request codes and choose between them by whether the URL is empty, so
     * each code's result knows which verification ran.
     */
    private void notifyByUrlOrPassword(int requestCode, String url) {
        if (TextUtils.isEmpty((CharSequence)url)) {
            notifyByPassword(requestCode);
        } else {
            notifyByUrl(url, requestCode);
        }
    }

    /**
     * Used when the user backs out of a single step. The helper's pending operation is not
     * cancelled here.
     */
    private void resetTwoFactorSetup() {
        this.twoFactorTypes = null;
        this.twoFactorIndex = 0;
        this.dismissLoadingDialog();
    }

    /**
     * isWebAuth false uses 2005, whose result retries opening; true uses 2006, whose result
     * retries closing.
     */
    private void handleNotificationError(ServerResponseException exception, boolean isWebAuth) {
        String url = exception.getNotificationUrl();
        if (!isWebAuth) {
            this.notifyByUrl(url, 2005);
        } else {
            this.notifyByUrl(url, 2006);
        }
    }

    /**
     * Parses the server's SNS list from user data and returns true on the first of the three
     * platforms whose serverId appears in it; an empty or missing list gives false.
     */
    private boolean hasThirdPartyLogin() {
        boolean hasSnsInfo = false;
        if (this.snsList == null) {
            (this.snsList = new ArrayList()).add(new SnsExtraKeys(SNSPlatform.GOOGLE));
            this.snsList.add(new SnsExtraKeys(SNSPlatform.FACEBOOK));
            this.snsList.add(new SnsExtraKeys(SNSPlatform.WEIXIN));
        }
        AccountManagerHelper accountManager = AccountManagerHelper.get(this.getActivity());
        String snsListStr = accountManager.getUserData(this.account, "acc_user_sns_list");
        List snsListServer = SnsHelper.SnsListUtils.parseSnsList(snsListStr);
        for (SnsExtraKeys extraKeys : (List<SnsExtraKeys>) this.snsList) {
            Object snsInfo;
            if ((snsInfo = SnsHelper.SnsListUtils.findById(snsListServer, extraKeys.info.serverId)) != null) {
                hasSnsInfo = true;
                break;
            }
        }
        return hasSnsInfo;
    }

    @Override
    public void onCreatePreferences(final Bundle bundle, final String rootKey) {
        // PreferenceFragmentCompat calls this during onCreate, so the preferences already exist by
        // the time onCreateView runs initPreferences.
        this.setPreferencesFromResource(ThemeIds.accountSecurityPreferences, rootKey);
    }

    private void initPreferences() {
        this.verifyGuidePref = (AccountVerifyGuidePreference) this.findPreference("pref_account_verify_guide");
        // The banner and both checkboxes start hidden until their status is known. The two-factor
        // query posted below reveals that checkbox if the status allows.
        this.verifyGuidePref.setVisible(false);
        this.fido2CheckBoxPref = (AccountCheckBoxPreference) this.findPreference("pre_fido2_fingerprint_check_box");
        this.fido2CheckBoxPref.setVisible(false);
        this.twoFactorCheckBoxPref = (AccountCheckBoxPreference) this.findPreference("pref_two_factor_auth_check_box");
        this.twoFactorCheckBoxPref.setVisible(false);
        this.handler.post(this.queryTwoFactorTask);
        // Replace the summary's links with clickable spans that open the help page in a web view
        final CharSequence spannedsummary = Html.fromHtml(this.getString(StringIds.twoFactorAuthSummary), Html.FROM_HTML_MODE_LEGACY);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(spannedsummary);
        final URLSpan[] spans = ssb.getSpans(0, spannedsummary.length(), URLSpan.class);
        URLSpan[] array;
        for (int length = (array = spans).length, k = 0; k < length; ++k) {
            final URLSpan span = array[k];
            final int mStart = ssb.getSpanStart(span);
            final int mEnd = ssb.getSpanEnd(span);
            // The third value is the span's flags; reusing it keeps the new clickable span's
            // behaviour the same as the URL span it replaces.
            final int start = ssb.getSpanFlags(span);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View v) {
                    Locale locale = Locale.getDefault();
                    final Object[] args = new Object[1];
                    args[0] = LocaleUtils.getLocaleString(locale);
                    // The help URL is formatted with the device's locale string and opened in the
                    // passport web view.
                    Intent intent = PassportWebViewIntents.createWebViewIntentForUrl(AccountSecurityFragment.this.getContext(), String.format(AccountConstants.TWO_FACTOR_AUTH_HELP_URL, args));
                    AccountSecurityFragment.this.getContext().startActivity(intent);
                }
                
                @Override
                public void updateDrawState(final TextPaint ds) {
                    ds.setColor(XiaomiAccountApp.getApp().getColor(ColorRes.linkColor));
                    ds.setUnderlineText(false);
                }
            }, mStart, mEnd, start);
            // Removing the URL span leaves the clickable span as the only handler for taps on that
            // text.
            ssb.removeSpan(span);
        }
        this.twoFactorCheckBoxPref.setSummary(ssb);
        // Returning false always keeps the checkbox from flipping on its own; the open and close
        // callbacks set it once the server answers. Example: clicks at 5000 ms and 5600 ms are 600
        // ms apart, so the second is ignored; a click at 6200 ms is 1200 ms after 5000 and is
        // accepted.
        this.twoFactorCheckBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final long currentClickTime = System.currentTimeMillis();
                if (AccountSecurityFragment.this.lastTwoFactorClickTime > 0L && currentClickTime - AccountSecurityFragment.this.lastTwoFactorClickTime < 1000L) {
                    Logger.info("AccountSecurityFragment", "twofactor checkBox fast click");
                    return false;
                }
                AccountSecurityFragment.this.lastTwoFactorClickTime = currentClickTime;
                final boolean on = (boolean)newValue;
                if (on) {
                    AccountSecurityFragment.this.showLoadingDialog();
                    final String authST = AccountManagerHelper.get((Context)AccountSecurityFragment.this.getActivity()).getUserData(AccountSecurityFragment.this.account, "identity_auth_token");
                    TwoFactorAuthHelper.open(MasterKeyHelper.getMasterKey(), AccountSecurityFragment.this.createOpenTwoFactorCallback(), authST);
                }
                else {
                    AccountSecurityFragment.this.showLoadingDialog();
                    final String authST = AccountManagerHelper.get((Context)AccountSecurityFragment.this.getActivity()).getUserData(AccountSecurityFragment.this.account, "identity_auth_token");
                    TwoFactorAuthHelper.close(AccountSecurityFragment.this.createCloseTwoFactorCallback(), authST);
                }
                return false;
            }
        });
        // The FIDO2 summary gets the same link treatment, pointing at its own help URL.
        final CharSequence fido2SpannedSummary = Html.fromHtml(this.getString(StringIds.fido2Summary), Html.FROM_HTML_MODE_LEGACY);
        final SpannableStringBuilder description = new SpannableStringBuilder(fido2SpannedSummary);
        final URLSpan[] urlSpans = description.getSpans(0, fido2SpannedSummary.length(), URLSpan.class);
        URLSpan[] spanArray;
        for (int length = (spanArray = urlSpans).length, n = 0; n < length; ++n) {
            final URLSpan span = spanArray[n];
            final int mStart = description.getSpanStart(span);
            final int mEnd = description.getSpanEnd(span);
            final int start = description.getSpanFlags(span);
            description.setSpan(new ClickableSpan() {
                @Override
                public void onClick(final View v) {
                    Locale locale = Locale.getDefault();
                    final Object[] args = new Object[1];
                    args[0] = LocaleUtils.getLocaleString(locale);
                    Intent intent = PassportWebViewIntents.createWebViewIntentForUrl(AccountSecurityFragment.this.getContext(), String.format(AccountConstants.FIDO2_HELP_URL, args));
                    AccountSecurityFragment.this.getContext().startActivity(intent);
                }
                
                @Override
                public void updateDrawState(final TextPaint ds) {
                    ds.setColor(XiaomiAccountApp.getApp().getColor(ColorRes.linkColor));
                    ds.setUnderlineText(false);
                }
            }, mStart, mEnd, start);
            description.removeSpan(span);
        }
        this.fido2CheckBoxPref.setSummary(description);
        // Uses the same 1000 ms debounce and always returns false. Turning on registers the
        // fingerprint directly, while turning off asks for confirmation first.
        this.fido2CheckBoxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final long currentClickTime = System.currentTimeMillis();
                if (AccountSecurityFragment.this.lastFido2ClickTime > 0L && currentClickTime - AccountSecurityFragment.this.lastFido2ClickTime < 1000L) {
                    Logger.info("AccountSecurityFragment", "fido2 checkBox fast click");
                    return false;
                }
                AccountSecurityFragment.this.lastFido2ClickTime = currentClickTime;
                final boolean on = (boolean) newValue;
                if (on) {
                    AccountSecurityFragment.this.registerFido2(SupportedAuthenticator.Authenticator.FINGERPRINT, null);
                }
                else {
                    AccountSecurityFragment.this.showFido2UnregisterDialog();
                }
                return false;
            }
        });
    }

    /**
     * The password check reports back to onActivityResult under the same request code, which
     * decides what to retry.
     */
    private void notifyByPassword(int requestCode) {
        Logger.info("AccountSecurityFragment", "notificationByPassword>>>requestCode=" + requestCode);
        AccountManagerHelper accountManager = AccountManagerHelper.get(this.getContext());
        Intent notifyIntent = accountManager.newPasswordVerifyIntent(null, null);

        startActivityForResult(notifyIntent, requestCode);
    }

    private void notifyByUrl(String notificationUrl, int requestCode) {
        Logger.info("AccountSecurityFragment", "notificationByUrl>>>begin notify, notificationUrl=" + notificationUrl + "  requestCode=" + requestCode);
        final AccountManagerHelper accountManager = AccountManagerHelper.get(this.getContext());
        // Uses the helper's current account, not this.account, for the user id and pass token
        // added to the notification intent.
        Account account = accountManager.getAccount();
        Intent notifyIntent = accountManager.newNotificationIntent("passportapi", notificationUrl, null, null);
        notifyIntent.putExtra("userId", account.name);
        notifyIntent.putExtra("passToken", accountManager.getPassToken(account));

        startActivityForResult(notifyIntent, requestCode);
    }

    /**
     * Each matched key sets a stat event, fills the stat map, starts its action and clears that
     * row's reminder. The stat is sent only when a key matched, and the click always counts as
     * handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        String event = null;
        String eventID = null;
        Map<String, Object> statDataMap = new HashMap();
        if ("pref_account_userphone".equals(key)) {
            eventID = "593.13.0.1.17132";
            event = "click";
            AccountValuePreference phonePref = (AccountValuePreference) preference;
            statDataMap.put("status", phonePref.isShowRedPoint() ? 1 : 0);
            // Records the short code form, "none", "verifyPhone" or "yes", instead of the
            // displayed summary.
            statDataMap.put("content", getPhoneSummary(false));
            Intent phoneIntent = IntentUtils.newPhoneIntent("AccountSecurityFragment", "loginAndSecurity");
            startActivity(phoneIntent);
            PrefReminderHelper.onPreferenceClick(getContext(), phonePref, "un_read_type_account_phone");
        } else if ("pref_account_useremail".equals(key)) {
            eventID = "593.13.0.1.17133";
            event = "click";
            AccountManagerHelper accountManager = AccountManagerHelper.get(this.getActivity());
            String emailAddr = accountManager.getUserData(this.account, "acc_user_email");
            AccountValuePreference emailPref = (AccountValuePreference) preference;
            statDataMap.put("status", emailPref.isShowRedPoint() ? 1 : 0);
            statDataMap.put("type", !TextUtils.isEmpty(emailAddr) ? 1 : 0);
            this.comeFrom = "loginAndSecurity";
            this.sendEmailVerification();
            PrefReminderHelper.onPreferenceClick(getContext(), emailPref, "un_read_type_account_email");
        } else if ("pref_account_password".equals(key)) {
            eventID = "593.13.0.1.17135";
            event = "click";
            AccountManagerHelper manager = AccountManagerHelper.get(this.getActivity());
            String ifSetPwdStr = manager.getUserData(this.account, "has_password");
            boolean ifSetPwd = TextUtils.equals(ifSetPwdStr, String.valueOf(true));
            statDataMap.put("type", ifSetPwd ? 1 : 0);
            AccountValuePreference changePasswordPref = (AccountValuePreference) preference;
            statDataMap.put("status", changePasswordPref.isShowRedPoint() ? 1 : 0);
            this.startIdentityAuth(IdentityAuthType.CHANGE_PASSWORD);   //对原密码的身份认证
            PrefReminderHelper.onPreferenceClick(getContext(), changePasswordPref, "un_read_type_account_ps");
        } else if ("pref_third_party_login".equals(key)) {
            eventID = "593.13.0.1.17134";
            event = "click";
            statDataMap.put("status", hasThirdPartyLogin() ? 1 : 0);

            Context context = getContext();
                // The SNS list activity is pinned to this package and launched through the
                // display-container helper.
                Intent intent = new Intent(context, SnsListActivity.class);
                intent.setPackage(context.getPackageName());
                DisplayContainerUtils.startActivityOnDisplay(context, intent);
        } else if ("pref_account_verify_guide".equals(key)) {
            eventID = "593.13.0.1.17130";
            event = "click";
            int securityGuideStatus = SecurityGuideHelper.getCurAmendStatus(getContext(), true);
            // Guide statuses other than 1 to 4 start nothing, but the click is still recorded with
            // that status name.
            if (securityGuideStatus == 1) {
                // 添加手机号码
                Intent phoneIntent = IntentUtils.newPhoneIntent("AccountSecurityFragment", "bindBanner");
                startActivity(phoneIntent);
            } else if (securityGuideStatus == 4) {
                // 验证手机号码
                Intent phoneIntent = IntentUtils.newPhoneIntent("AccountSecurityFragment", "verifyBanner");
                startActivity(phoneIntent);
            } else if (securityGuideStatus == 2) {
                // 设置密码
                startIdentityAuth(IdentityAuthType.CHANGE_PASSWORD);
            } else if (securityGuideStatus == 3) {
                // 绑定邮箱
                comeFrom = "bindBanner";
                sendEmailVerification();
            }
            statDataMap.put("content", SecurityGuideHelper.getStatusName(securityGuideStatus));
        }
        if (event != null) {
            StatTracker.getInstance().trackEventWithParams(event, eventID, statDataMap);
        }
        return true;
    }

    @Override
    protected String getPageName() {
        return "AccountSecurityFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("AccountSecurityFragment", "onActivityResult() requestCode:" + requestCode + " resultCode:" + resultCode);
        // Results that arrive without a loaded account are dropped.
        if (!this.ensureAccountLoaded()) {
            return;
        }
        String authToken = null;
        final AccountManagerHelper accountManager = AccountManagerHelper.get(this.getContext());
        switch (requestCode) {
            case 2000: {
                // The master-key verification result decides which key version the retry uses, or
                // whether setup is abandoned.
                openTwoFactorAfterAuth(resultCode);
                break;
            }
            case 1001:
            case 1003: {
                // Password verification for FIDO2: success retries the same operation with no
                // token, and anything else shows the auth-failed toast.
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 1001) {
                        registerFido2(SupportedAuthenticator.Authenticator.FINGERPRINT, null);
                    } else {
                        unregisterFido2(null);
                    }
                } else {
                    ToastUtils.showToast(StringIds.identityAuthFailed);
                }
                return;
            }
            case 1002:
            case 1004: {
                // URL verification for FIDO2: the returned token is stored and passed to the
                // retry. Missing data, a missing result or an empty token all show the failure
                // toast.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    NotificationAuthResult authResult = (NotificationAuthResult) data.getParcelableExtra("notification_auth_end");
                    if (authResult != null) {
                        authToken = authResult.identityAuthToken;
                    }
                    Logger.info("AccountSecurityFragment", "notificationByUrl>>>hasAuthToken=" + !TextUtils.isEmpty(authToken));
                    if (!TextUtils.isEmpty(authToken)) {
                        accountManager.setUserData(accountManager.getAccount(), "identity_auth_token", authToken);
                        if (requestCode == 1002) {
                            registerFido2(SupportedAuthenticator.Authenticator.FINGERPRINT, authToken);
                        } else {
                            unregisterFido2(authToken);
                        }
                        return;
                    }
                }
                ToastUtils.showToast(StringIds.identityAuthFailed);
                return;
            }
            case 2001:
            case 2002:
            case 2003:
            case 2004: {
                // A setup step finished, so the flow moves to the next step. Otherwise the flow is
                // abandoned and a visible box is unchecked.
                if (resultCode == Activity.RESULT_OK) {
                    ++this.twoFactorIndex;
                    this.processTwoFactorSetup();
                    return;
                }
                this.resetTwoFactorSetup();
                if (this.twoFactorCheckBoxPref.isVisible()) {
                    this.twoFactorCheckBoxPref.setChecked(false);
                    return;
                }
                break;
            }
            case 2005: {
                // The token is stored even if it is null or empty before opening is retried; any
                // other outcome cancels the whole two-factor flow.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    NotificationAuthResult authResult = (NotificationAuthResult) data.getParcelableExtra("notification_auth_end");
                    if (authResult != null) {
                        authToken = authResult.identityAuthToken;
                    }
                    Logger.info("AccountSecurityFragment", "notificationByUrl>>>hasAuthToken=" + !TextUtils.isEmpty(authToken));
                    accountManager.setUserData(accountManager.getAccount(), "identity_auth_token", authToken);
                    this.openTwoFactorAuth();
                    return;
                }
                this.cancelTwoFactorFlow();
                break;
            }
            case 2006: {
                // Same handling as 2005, except that success retries closing two-factor.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final NotificationAuthResult authResult = (NotificationAuthResult) data.getParcelableExtra("notification_auth_end");
                    if (authResult != null) {
                        authToken = authResult.identityAuthToken;
                    }
                    Logger.info("AccountSecurityFragment", "notificationByUrl>>>hasAuthToken=" + !TextUtils.isEmpty(authToken));
                    accountManager.setUserData(accountManager.getAccount(), "identity_auth_token", authToken);
                    this.closeTwoFactorAuth();
                    return;
                }
                this.cancelTwoFactorFlow();
                break;
            }
            case 2012: {
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK may arrive without data; the token is stored only when a result
                    // exists, and the phone step continues either way.
                    final NotificationAuthResult authResult = data != null ? (NotificationAuthResult) data.getParcelableExtra("notification_auth_end") : null;
                    if (authResult != null) {
                        AccountManagerHelper.get(this.getContext()).setUserData(this.account, "identity_auth_token", authResult.identityAuthToken);
                    }
                    this.startTwoFactorSetPhone();
                    return;
                }
                this.cancelTwoFactorFlow();
                break;
            }
            case 16: {//认证成功， 跳转修改页面
                // Only RESULT_OK with data resumes the pending auth type. The spinner was already
                // hidden by clearIdentityAuthTask when the notification launched.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    NotificationAuthResult authResult = (NotificationAuthResult) data.getParcelableExtra("notification_auth_end");
                    if (authResult == null) {
                        return;
                    }
                    AccountManagerHelper.get(this.getActivity()).setUserData(this.account, "identity_auth_token", authResult.identityAuthToken);
                    this.handleIdentityAuthSuccess(this.pendingAuthType);
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a loaded account no FIDO2 helper is made, and refreshFido2Status then returns
        // early.
        if (!this.ensureAccountLoaded()) {
            return;
        }
        this.fido2Manager = new AccountFido2Helper(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preferences must be looked up before listeners are bound, and before
        // refreshFido2Status reads the FIDO2 checkbox.
        this.initPreferences();
        this.bindPreferenceListeners();
        this.refreshFido2Status();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Dropping pending posts keeps the query runnables from touching preferences after the
        // fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
        if (this.fido2Manager != null) {
            this.fido2Manager.release();
        }
        if (this.changePasswordDialog != null) {
            this.changePasswordDialog.dismiss();
            this.changePasswordDialog = null;
        }
        if (this.fido2UnregisterDialog != null) {
            this.fido2UnregisterDialog.dismiss();
            this.fido2UnregisterDialog = null;
        }
        if (this.identityAuthTask != null) {
            this.identityAuthTask.cancelTask();
            this.identityAuthTask = null;
        }
        this.cancelTwoFactorFlow();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (this.settingsReceiver != null) {
            // Pairs with the registration in onResume, so broadcasts update rows only while the
            // screen is in the foreground.
            this.getActivity().unregisterReceiver((BroadcastReceiver)this.settingsReceiver);
            this.settingsReceiver = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.ensureAccountLoaded()) {
            return;
        }
        // Each resume refreshes the security rows and registers a fresh receiver for the four
        // change broadcasts.
        this.handler.post(this.queryUserSecurityTask);
        this.settingsReceiver = new SettingsBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.xiaomi.action.INTERNAL_XIAOMI_ACCOUNT_CHANGED");
        intentFilter.addAction("com.xiaomi.action.XIAOMI_SNS_INFO_CHANGED");
        intentFilter.addAction("com.xiaomi.account.account_verify_phone_info_changed");
        intentFilter.addAction("com.xiaomi.action.INTERNAL_XIAOMI_TWO_FACTOR_CHANGED");
        BroadcastUtils.registerReceiver(this.getActivity(), this.settingsReceiver, intentFilter, false);
    }

    public AccountSecurityFragment() {
        this.handler = new Handler(Looper.getMainLooper());
        // Default origin for the email flow; the guide banner overwrites it with "bindBanner".
        this.comeFrom = "loginAndSecurity";
    }
    
    /**
     * Maps each broadcast action to the row refreshes it affects. Account changes refresh phone,
     * email and the guide banner, and unknown actions only log.
     */
    private class SettingsBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("OMNI", "onReceive: SettingsBroadcastReceiver step1");
            String action = intent.getAction();
            if ("com.xiaomi.action.INTERNAL_XIAOMI_ACCOUNT_CHANGED".equals(action)) {
            	refreshPhonePref();
                Log.i("OMNI", "onReceive: SettingsBroadcastReceiver step2");
                refreshEmailPref();
                Log.i("OMNI", "onReceive: SettingsBroadcastReceiver step3");
                refreshVerifyGuide();
            } else if ("com.xiaomi.action.XIAOMI_SNS_INFO_CHANGED".equals(action)) {
                Log.i("OMNI", "onReceive: SettingsBroadcastReceiver step4");
                refreshThirdPartyLogin();
            } else if ("com.xiaomi.account.account_verify_phone_info_changed".equals(action)) {
                Log.i("OMNI", "onReceive: SettingsBroadcastReceiver step5");
                refreshPhonePref();
            } else if ("com.xiaomi.action.INTERNAL_XIAOMI_TWO_FACTOR_CHANGED".equals(action)) {
              refreshTwoFactorStatus();
            }
            Log.i("OMNI", "onReceive: SettingsBroadcastReceiver step6");
        }
    }
}
