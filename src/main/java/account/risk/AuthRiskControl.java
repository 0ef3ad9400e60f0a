/*
 * Drives the second login step after a login fails with a ServerResponseException. handleLoginRisk
 * stores the options, sid, exception and callback, then opens either a notification page or, when
 * two-factor info is present, a keybox activity; both go through launchers registered at
 * construction. Results come back through weakly held callbacks into onRiskActivityResult. That
 * method may start a background identity-token login, fall back to the notification page, or
 * report through onRiskAuthDone. onSaveInstanceState and the Bundle given to create carry the
 * stored fields across recreation, and release unregisters both launchers, drops the callback and
 * cancels any pending login task.
 */
package account.risk;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import account.cloud.AppContextHolder;
import account.cloud.IntentUtils;

import account.error.ServerResponseException;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 二阶段鉴权风控
 */
public class AuthRiskControl {

    private static final String TAG = "AccountAuthRiskControl";

    /**
     * 对应两个activity启动返回流程的处理
     */
    public enum HandleType {
        /**
         * notification
         */
        NOTIFICATION,
        /**
         * masterKeyFactor
         */
        MASTER_KEY_FACTOR
    }

    /**
     * Registered in the constructor; its results reach NotificationResultCallback and are tagged
     * NOTIFICATION.
     */
    private final ActivityResultLauncher<Intent> notificationLauncher;
    /**
     * Registered in the constructor; its results reach MasterKeyResultCallback and are tagged
     * MASTER_KEY_FACTOR.
     */
    private final ActivityResultLauncher<Intent> masterKeyLauncher;
    /**
     * riskBundle, riskSid and riskException hold the context from the last handleLoginRisk or
     * restored state, and later activity results read them instead of parameters;
     * onMasterKeyAuthSuc and the 1100 fallback dereference riskException.
     */
    private Bundle riskBundle;
    private String riskSid;
    private ServerResponseException riskException;
    /**
     * Set by handleLoginRisk, or by onRestoreInstance only when a saved Bundle exists; release
     * clears it, after which onRiskAuthDone reports nothing.
     */
    private AuthRiskCallback callback;
    /**
     * The in-flight identity-token login; a new keybox success cancels the previous one, and
     * release cancels it too.
     */
    private CheckSnsLoginTask masterKeyTask;

    private AuthRiskControl(ActivityResultCaller resultCaller,
                            Bundle savedInstanceState,
                            AuthRiskCallback callback) {
        // Saved risk fields are restored first, then both launchers are registered; AndroidX
        // requires registerForActivityResult before the caller reaches STARTED, so create belongs
        // in onCreate or field setup.
        onRestoreInstance(savedInstanceState, callback);
        notificationLauncher = resultCaller.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new NotificationResultCallback(this)
        );
        masterKeyLauncher = resultCaller.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MasterKeyResultCallback(this)
        );
    }

    public static AuthRiskControl create(ActivityResultCaller resultCaller,
                                         Bundle savedInstanceState,
                                         AuthRiskCallback callback) {
        return new AuthRiskControl(resultCaller, savedInstanceState, callback);
    }

    private boolean isAfterOs3() {
        int osCode = IntentUtils.getHyperOsCode();
        Logger.log(TAG, "isAfterOS3>>>hyperOSCode=" + osCode);
        // Example: a code of 2 returns false, so masterKeyFactorAuth falls back to the
        // notification page; 3 or above returns true.
        return osCode >= 3;
    }

    /**
     * Expects exception.getTwoFactorAuthInfo() to be non-null, which handleLoginRisk guarantees.
     * There are two fallbacks to notification auth. An OS code below 3 uses the exception
     * description as the URL. If no activity resolves the keybox action, info.skipUrl is used.
     */
    private void masterKeyFactorAuth(Bundle options, String sid, ServerResponseException exception) {
        Logger.log(TAG, "masterKeyFactorAuth>>>");
        // 1. 判断系统是否是OS3
        if (!isAfterOs3()) {
            Logger.log(TAG, "masterKeyFactorAuth>>>is before os3");
            notificationAuth(options, sid, exception.getDescription());
            return;
        }
        // 1. 构造master key intent
        ServerResponseException.TwoFactorAuthInfo info = exception.getTwoFactorAuthInfo();
        // Each TwoFactorAuthInfo field goes into the keybox intent under a fixed key name, and
        // appId is always "account".
        Intent masterKeyIntent = new Intent("com.xiaomi.action.MICLOUD_KEYBOX");
        masterKeyIntent.putExtra("auth_type", info.authType);
        masterKeyIntent.putExtra("userId", info.userId);
        masterKeyIntent.putExtra("cUserId", info.cUserId);
        masterKeyIntent.putExtra("uDevId", info.deviceId);
        masterKeyIntent.putExtra("serviceToken", info.serviceToken);
        masterKeyIntent.putExtra("security", info.security);
        masterKeyIntent.putExtra("appId", "account");
        masterKeyIntent.putExtra("verify_mode", info.verifyMode);
        masterKeyIntent.putExtra("auth_type_can_skip", info.authTypeCanSkip);
        masterKeyIntent.putExtra("request_type", info.requestType);
        // 2. 判断masterKeyIntent是否能够被解析 & start activity
        PackageManager pm = AppContextHolder.getApplication().getPackageManager();
        // Resolving first avoids launching an intent no activity handles, which would throw
        // ActivityNotFoundException from the launcher.
        List<ResolveInfo> targets = pm.queryIntentActivities(masterKeyIntent, PackageManager.GET_ACTIVITIES);
        if (targets != null && !targets.isEmpty()) {
            masterKeyLauncher.launch(masterKeyIntent);
        } else {
            Logger.log(TAG, "masterKeyFactorAuth>>>cloud not support master key factor");
            // 如果不能被解析，走notification授权
            notificationAuth(options, sid, info.skipUrl);
        }
    }

    /**
     * When sid is empty the notification intent uses "passportapi", and the authenticator response
     * is read from options under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE only when options is non-null.
     */
    private void notificationAuth(Bundle options, String sid, String notificationUrl) {
        Logger.log(TAG, "notificationAuth>>>");
        if (TextUtils.isEmpty(notificationUrl)) {
            Logger.log(TAG, "notificationAuth>>>notificationUrl is empty");
            // An empty URL ends the flow at once as a cancelled NOTIFICATION result with null
            // data, so the callback gets suc false and an AuthResult2 holding only nulls.
            onRiskActivityResult(Activity.RESULT_CANCELED, null, HandleType.NOTIFICATION);
            return;
        }
        // 1. 构造intent
        Intent intent = AccountManagerHelper.getInstance(XiaomiAccountApp.getApp())
                .newNotificationIntent(TextUtils.isEmpty(sid) ? "passportapi" : sid,
                        notificationUrl, options,
                        options != null ? options.getParcelable(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
                                : null);
        // 2. start notification auth
        notificationLauncher.launch(intent);
    }

    /**
     * Runs on RESULT_OK from the keybox activity; data is read without a null check, so it must
     * carry identityToken.
     */
    private void onMasterKeyAuthSuc(Intent data) {
        Logger.log(TAG, "onMasterKeyAuthSuc>>>");
        // Cancelling the previous task keeps two logins for one risk from both reporting.
        if (masterKeyTask != null) {
            masterKeyTask.cancel(true);
        }
        String identityToken = data.getStringExtra("identityToken");
        ServerResponseException.TwoFactorAuthInfo info = riskException.getTwoFactorAuthInfo();
        String loginToken = info.loginToken;
        String userId = info.userId;
        // The first lambda runs AccountApi.loginByIdentityToken with the keybox token, the stored
        // loginToken and userId, and riskSid; the second receives the finished task and reads its
        // result.
        masterKeyTask = new CheckSnsLoginTask(
                () -> AccountApi.loginByIdentityToken(userId, riskSid, identityToken, loginToken),

                task -> {
                    AccountInfo result = null;
                    Throwable exception = null;
                    try {
                        result = (AccountInfo) task.get();
                        Logger.log(TAG, "onMasterKeyAuthSuc>>>delResult=" + result);
                    } catch (InterruptedException | ExecutionException e) {
                        Logger.logException(TAG, "onMasterKeyAuthSuc>>>", e);
                        exception = e;
                        if (e instanceof ExecutionException) {
                            // An ExecutionException wraps the login's own failure, so its cause is
                            // what gets inspected and reported.
                            exception = e.getCause();
                        }
                        // A server error from the token login falls back to the notification page
                        // using its description, and nothing is reported to the callback yet.
                        if (exception instanceof ServerResponseException) {
                            this.notificationAuth(riskBundle, riskSid,
                                    ((ServerResponseException) exception).getDescription());
                            return;
                        }
                    }
                    // Any other failure or a success is reported as MASTER_KEY_FACTOR, with suc
                    // true only when an AccountInfo came back; intent is always null here.
                    onRiskAuthDone(result != null, new AuthResult2(null, result, exception),
                            HandleType.MASTER_KEY_FACTOR);
                }
        );
        // Runs on the shared executor; the task is kept in masterKeyTask so release or a later
        // success can cancel it.
        ExecutorUtil.getExecutor().submit(masterKeyTask);
    }

    /**
     * 回显 risk信息
     *
     * @param savedInstance 二阶段鉴权信息
     */
    private void onRestoreInstance(Bundle savedInstance,
                                   AuthRiskCallback callback) {
        Logger.log(TAG, "onRestoreInstance>>>savedInstance=" + savedInstance);
        if (savedInstance == null) {
            return;
        }
        riskBundle = savedInstance.getBundle(RISK_BUNDLE_KEY);
        riskSid = savedInstance.getString(RISK_SID_KEY);
        // A missing key gives null for each field, which leaves riskException null until
        // handleLoginRisk sets it.
        riskException = (ServerResponseException) savedInstance.getSerializable(RISK_EXCEPTION);
        this.callback = callback;
    }

    private void onRiskActivityResult(int resultCode, Intent data, HandleType handleType) {
        Logger.log(TAG, "onRiskActivityResult>>>"
                + "resultCode=" + resultCode + " handleType=" + handleType);

        if (handleType == HandleType.MASTER_KEY_FACTOR) {
            Logger.log(TAG, "onRiskActivityResult>>>errorMsg=" + (data != null ? data.getStringExtra("message") : null));

            // RESULT_OK starts the identity-token login, result code 1100 falls back to the
            // notification page, and any other code, RESULT_CANCELED included, reports failure
            // with the returned Intent.
            if (resultCode == Activity.RESULT_OK) {
                onMasterKeyAuthSuc(data);
            } else if (resultCode == 1100) {
                // 回退到 notification 授权
                ServerResponseException.TwoFactorAuthInfo info = riskException.getTwoFactorAuthInfo();
                // The fallback URL is skipUrl when two-factor info exists, otherwise the exception
                // description; an empty one ends as a cancelled NOTIFICATION result.
                notificationAuth(riskBundle, riskSid, info != null ? info.skipUrl : riskException.getDescription());
            } else {
                onRiskAuthDone(false, new AuthResult2(data, null, null), handleType);
            }
        } else {
            // For NOTIFICATION, success is only RESULT_OK, and account_info may be absent, so
            // accountInfo can be null even when suc is true.
            AccountInfo info = data != null ? data.getParcelableExtra("account_info") : null;
            boolean resultSuc = resultCode == Activity.RESULT_OK;
            onRiskAuthDone(resultSuc, new AuthResult2(data, info, null), handleType);
        }
    }

    private void onRiskAuthDone(boolean suc, AuthResult2 authResult,
                                HandleType handleType) {
        Logger.log(TAG, "onRiskAuthDone>>>handleType=" + handleType + "  handleSuc=" + suc);
        // Without a callback, for example after release, the outcome is only logged.
        if (callback != null) {
            callback.onAuthRiskActivityResult(suc, authResult, handleType);
        }
    }

    public void handleLoginRisk(Bundle options, String sid,
                                ServerResponseException exception,
                                AuthRiskCallback callback) {
        Logger.log(TAG, "handleLoginRisk>>>");
        // A null exception changes no state and launches nothing.
        if (exception == null) {
            return;
        }
        // 要先更新参数
        riskBundle = options;
        riskSid = sid;
        riskException = exception;
        this.callback = callback;
        // The fields above are written before either launch because the result handlers read them;
        // each call replaces the previous context. With no two-factor info, the exception
        // description serves as the notification URL.
        if (exception.getTwoFactorAuthInfo() == null) {
            // 1. notification flow
            notificationAuth(options, sid, exception.getDescription());
        } else {
            // 2. master key factor flow
            masterKeyFactorAuth(options, sid, exception);
        }
    }

    /**
     * 保存认证信息的键
     */
    private static final String RISK_BUNDLE_KEY = "mRiskBundle";

    /**
     * 保存认证信息的键
     */
    private static final String RISK_SID_KEY = "mRiskSid";

    /**
     * 保存认证信息的键
     */
    private static final String RISK_EXCEPTION = "mRiskException";

    /**
     * Writes the three risk fields under the keys onRestoreInstance reads; the callback is not
     * saved and must be passed to create again.
     */
    public void onSaveInstanceState(Bundle outState) {
        Logger.log(TAG, "onSaveInstanceState>>>");
        outState.putBundle(RISK_BUNDLE_KEY, riskBundle);
        outState.putString(RISK_SID_KEY, riskSid);
        outState.putSerializable(RISK_EXCEPTION, riskException);
    }

    /**
     * 销毁 AuthRiskControl
     */
    public void release() {
        Logger.log(TAG, "release>>>");
        // After unregister, AndroidX throws on a later launch, so this instance is not reused once
        // released.
        notificationLauncher.unregister();
        masterKeyLauncher.unregister();
        callback = null;
        // cancel(true) may interrupt the login while it runs, and clearing the field lets the task
        // be collected.
        if (masterKeyTask != null) {
            masterKeyTask.cancel(true);
            masterKeyTask = null;
        }
    }

    /**
     * Holds the control through a WeakReference so the registry keeping this callback does not
     * keep the control alive; once the control is collected, results are dropped.
     */
    private static class MasterKeyResultCallback implements ActivityResultCallback<ActivityResult> {

        private final WeakReference activityRef;

        public MasterKeyResultCallback(AuthRiskControl authRiskControl) {
            activityRef = new WeakReference(authRiskControl);
        }

        @Override
        public void onActivityResult(ActivityResult result) {
            Logger.log(TAG, "onActivityResult>>>MasterKeyFactorActivityResultCallback");
            AuthRiskControl authRiskControl = (AuthRiskControl) activityRef.get();
            if (authRiskControl != null) {
                authRiskControl.onRiskActivityResult(
                        result.getResultCode(),
                        result.getData(),
                        HandleType.MASTER_KEY_FACTOR
                );
            }
        }
    }

    /**
     * Same as MasterKeyResultCallback except that results are tagged NOTIFICATION.
     */
    private static class NotificationResultCallback implements ActivityResultCallback<ActivityResult> {

        private final WeakReference activityRef;

        public NotificationResultCallback(AuthRiskControl authRiskControl) {
            activityRef = new WeakReference(authRiskControl);
        }

        @Override
        public void onActivityResult(ActivityResult result) {
            Logger.log(TAG, "onActivityResult>>>NotificationActivityResultCallback");
            AuthRiskControl authRiskControl = (AuthRiskControl) activityRef.get();
            if (authRiskControl != null) {
                authRiskControl.onRiskActivityResult(
                        result.getResultCode(),
                        result.getData(),
                        HandleType.NOTIFICATION
                );
            }
        }
    }

    /**
     * Gets each final outcome from onRiskAuthDone; a fallback to the notification page is not an
     * outcome and brings no call.
     */
    public interface AuthRiskCallback {
        /**
         * AuthRiskControl 完成后回调
         *
         * @param suc        是否成功
         * @param authResult 返回的结果
         * @param handleType 对应 {@link HandleType}
         */
        void onAuthRiskActivityResult(boolean suc, AuthResult2 authResult,
                                      HandleType handleType);
    }

    /**
     * AuthRiskControl 完成后，状态
     */
    public static class AuthResult2 {
        /**
         * intent is the activity's returned data and is null after an identity-token login,
         * accountInfo is set on success, and exception holds the unwrapped login failure.
         */
        public final Intent intent;
        public final AccountInfo accountInfo;
        public final Throwable exception;

        public AuthResult2(Intent intent, AccountInfo accountInfo, Throwable exception) {
            this.intent = intent;
            this.accountInfo = accountInfo;
            this.exception = exception;
        }

        /**
         * Returns true after passing the server error to PassThroughErrorHandler only for an
         * InvalidResponseException that carries one; otherwise it returns false so the caller
         * handles the error.
         */
        public boolean handlePassThroughError(Activity activity, PassThroughErrorInfo passThroughErrorInfo) {
            if (exception instanceof InvalidResponseException) {
                InvalidResponseException invalidResponseException = (InvalidResponseException) exception;
                if (invalidResponseException.getServerError() != null) {
                    PassThroughErrorHandler.handle(
                            activity,
                            invalidResponseException.getServerError(),
                            passThroughErrorInfo
                    );
                    return true;
                }
            }
            return false;
        }
    }
}
