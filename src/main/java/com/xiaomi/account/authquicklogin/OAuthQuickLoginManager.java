/*
 * Decides whether a calling app may open the account's quick-login page, and ties the later
 * listener, activity and cancel calls back to that request. getQuickLoginIntent checks the screen
 * lock, the request, the caller's package and signature hash, the signed-in account and the
 * server's support answer, then returns an Intent carrying a fresh session for that caller.
 * Sessions are kept in memory and in shared preferences under a key built from package name and
 * both signature hashes. registerLoginListener and cancelQuickLogin act only when the session
 * inside the presented Intent equals the stored one for the calling app. The activity registers
 * under a session only after a listener exists for it, so the listener must be registered before
 * the activity starts.
 */
package com.xiaomi.account.authquicklogin;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.authquicklogin.ui.XiaomiAccountOAuthQuickLoginActivity;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.xms.authconnect.AuthConnect;
import com.xiaomi.xms.authconnect.AuthParams;
import com.xiaomi.xms.authconnect.AuthResult;

import app.whitelist.AppSignatureVerifier;

import account.cloud.CallerPackageUtils;
import account.cloud.CommonUtils;
import account.cloud.SharedPrefsUtils;

import com.xiaomi.accountsdk.utils.CloudCoder;
import common.Logger;

import quicklogin.QuickLoginListenerInfo;
import quicklogin.QuickLoginRequestInfo;
import quicklogin.SupportResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OAuthQuickLoginManager {
    private static final String TAG = "OAuthQuickLoginManager";
    private static final String SP_NAME = "sp_name_oauth_quick_login";

    /**
     * Lazily created singleton with double-checked locking; volatile so a thread that sees a
     * non-null instance also sees its initialised fields.
     */
    private static volatile OAuthQuickLoginManager instance;
    private Application application;
    /**
     * Packages already approved by the remote check, mapped to the signature hash they had at
     * approval. It is filled only for non-hybrid callers and lives in memory only, so every new
     * process checks remotely again.
     */
    private final Map<String, AppSignatureHash> allowedSignatureHashes = new HashMap<>();
    /**
     * Expected signature of the hybrid runtime package; a caller counts as the hybrid host only
     * when both the package name and this hash match.
     */
    private static final AppSignatureHash miuiHybridSignatureHash = new AppSignatureHash.Builder()
            .sha1("7B6DC7079C34739CE81159719FB5EB61D2A03225")
            .md5("701478A1E3B4B7E3978EA69469410F13")
            .build();
    private AppSignatureVerifier appSignatureProvider;
    /**
     * Session per caller key (package_sha1_md5), mirroring the SP_NAME preferences;
     * getLocalSession fills it lazily from them.
     */
    private final Map<String, String> sessionBySignature = new HashMap<>();
    /**
     * Listener and calling package per session, set by registerLoginListener and read by the
     * quick-login activity.
     */
    private final Map<String, QuickLoginListenerInfo> loginCallbacks = new HashMap<>();
    /**
     * Open quick-login activities per session, so cancelQuickLogin can finish the page belonging
     * to a session.
     */
    private final Map<String, XiaomiAccountOAuthQuickLoginActivity> quickLoginActivities = new HashMap<>();

    private OAuthQuickLoginManager() {
        this.application = XiaomiAccountApp.getApp();
        this.appSignatureProvider = new AppSignatureVerifier();

        // Runs once per process as part of singleton creation, before any
        // checkCallerPermissionByXms call uses AuthConnect.
        AuthConnect.b(application);
    }

    public static OAuthQuickLoginManager getInstance() {
        if (instance == null) {
            synchronized (OAuthQuickLoginManager.class) {
                if (instance == null) {
                    instance = new OAuthQuickLoginManager();
                }
            }
        }
        return instance;
    }

    public void putResultCode(Bundle resultBundle, AuthErrorCode errorCode) {
        putResult(resultBundle, errorCode, null);
    }

    /**
     * Writes the code and message first; subResult is merged afterwards, so any of its keys with
     * the same names overwrite them.
     */
    public void putResult(Bundle resultBundle, AuthErrorCode errorCode, Bundle subResult) {
        resultBundle.putInt("XM_A_Q_L_code", errorCode.code);
        resultBundle.putString("XM_A_Q_L_message", errorCode.message);
        if (subResult != null) {
            resultBundle.putAll(subResult);
        }
    }

    private boolean isHybridRpkApp(String callingPackageName, AppSignatureHash callerSignatureHash) {
        return TextUtils.equals(callingPackageName, "com.miui.hybrid") && miuiHybridSignatureHash.equals(callerSignatureHash);
    }

    /**
     * 获取在线快捷登录调起页的intent
     *
     * @param callingUid             请求方uid
     * @param quickLoginIntentParams 意图请求参数
     * @return 返回意图请求结果
     */
    Bundle getQuickLoginIntent(int callingUid, Bundle quickLoginIntentParams) {
        Bundle result = new Bundle();
        // A screen lock is required before anything else is looked at; without one the answer is
        // UN_SET_LOCK_SCREEN.
        if (!CommonUtils.isLockPasswordEnabled(application)) {
            Logger.info(TAG, "getQuickLoginIntent>>>not set screen lock");
            putResultCode(result, AuthErrorCode.UN_SET_LOCK_SCREEN);
            return result;
        }

        QuickLoginRequestInfo requestIntentInfo = QuickLoginRequestInfo.fromBundle(quickLoginIntentParams);
        Logger.info(TAG, "getQuickLoginIntent>>>requestIntentInfo=" + requestIntentInfo);
        if (requestIntentInfo == null) {
            putResultCode(result, AuthErrorCode.PARAMS_ERR);
            return result;
        }

        // Silent login is refused here because checkCallerPermission would otherwise pass it
        // without any caller check.
        if (requestIntentInfo.loginType == QuickLoginRequestInfo.LoginType.SILENT_LOGIN) {
            Logger.info(TAG, "getQuickLoginIntent>>>bad login type");
            putResultCode(result, AuthErrorCode.ILLEGAL_LOGIN_TYPE);
            return result;
        }

        String callingPackageName = CallerPackageUtils.getCallingPackageName(callingUid);
        AppSignatureHash callerSignatureHash = appSignatureProvider.getSignatureHashForPackage(callingPackageName);

        // On a failed remote check, checkCallerPermission has already written subCode/subMessage
        // into result; putResultCode adds only code and message, so those details reach the caller
        // alongside NO_PERMISSION.
        if (!checkCallerPermission(requestIntentInfo.loginType, requestIntentInfo.fastRpkPackageName, requestIntentInfo.clientType, callingPackageName, callerSignatureHash, result)) {
            Logger.info(TAG, "getQuickLoginIntent>>>has no permission");
            putResultCode(result, AuthErrorCode.NO_PERMISSION);
            return result;
        }

        Account account = AccountManagerHelper.getInstance(application).getAccount();
        if (account == null) {
            Logger.info(TAG, "getQuickLoginIntent>>>has not login account");

            // 是否支持免登录快捷登录：没有账号情况下，直接通过
            if (requestIntentInfo.loginWithoutAccount) {
                // With no account but loginWithoutAccount set, the Intent gets an empty phone
                // number and no hashed account name.
                putResultCode(result, AuthErrorCode.SUCCESS);
                putQuickLoginIntent(null, result, quickLoginIntentParams, "", callingPackageName, callerSignatureHash);
            } else {
                putResultCode(result, AuthErrorCode.NOT_LOGIN_IN);
            }
            return result;
        }

        // Blocks while the cached token is invalidated and a new one fetched, so this method must
        // not run on the main thread.
        ServiceTokenResult serviceToken = refreshServiceToken(account);
        if (serviceToken == null || serviceToken.errorCode != ServiceTokenResult.ErrorCode.ERROR_NONE) {
            putResultCode(result, AuthErrorCode.LOGIN_INVALID);
            Logger.info(TAG, "getQuickLoginIntent>>>serviceToken=" + serviceToken);
            return result;
        }

        SupportResult supportResult = OAuthQuickLoginRequestHelper.requestSupportResult(serviceToken, requestIntentInfo.authParamsJson);
        Logger.info(TAG, "getQuickLoginIntent>>>supportResult=" + supportResult);
        // Code 0 means the server supports this request; requestSupportResult reports -1 when the
        // call itself failed before a code was read. The masked phone number travels in the Intent
        // as extra "XM_A_Q_L_b".
        if (supportResult.code == 0) {
            putResultCode(result, AuthErrorCode.SUCCESS);
            putQuickLoginIntent(account, result, quickLoginIntentParams, supportResult.markPhoneNumber, callingPackageName, callerSignatureHash);
        } else {
            putResultCode(result, AuthErrorCode.SERVICE_ERR);
            result.putInt("XM_A_Q_L_subCode", supportResult.code);
            result.putString("XM_A_Q_L_subMessage", supportResult.description);
        }
        return result;
    }

    /**
     * Each call creates a new session and replaces the stored one for the same caller key, so an
     * Intent from an earlier call no longer passes getLegalSessionFromRequest.
     */
    private void putQuickLoginIntent(Account account, Bundle result, Bundle quickLoginIntentParams, String fixPhoneNum, String callingPackageName, AppSignatureHash callerSignatureHash) {
        // 所属session
        String session = createCallerSessionAndSave(callingPackageName, callerSignatureHash);

        // 封装意图
        Intent quickLoginIntent = new Intent("com.xiaomi.account.action.ACTIVITY_XIAOMI_ACCOUNT_OAUTH_QUICK_LOGIN");
        // Restricts the Intent to this app, so only the account's own activity can receive it.
        quickLoginIntent.setPackage(application.getPackageName());
        // Caller params go in first, so the session, phone and account extras put afterwards
        // override any same-named keys the caller sent.
        quickLoginIntent.putExtras(quickLoginIntentParams);
        quickLoginIntent.putExtra("XM_A_Q_L_a", session);
        quickLoginIntent.putExtra("XM_A_Q_L_b", fixPhoneNum);
        if (account != null) {
            // Only a hashed form of the account name is exposed to the caller, never the plain
            // name.
            String encryptedAccountName = CloudCoder.hashDeviceInfo(account.name);
            quickLoginIntent.putExtra("XM_A_Q_L_c", encryptedAccountName);
        }

        result.putParcelable("XM_A_Q_L_quickLoginIntent", quickLoginIntent);
    }

    Bundle registerLoginListener(int callingUid, Bundle requestBundle, IXiaomiAccountAuthResponse responseListener) {
        Logger.info(TAG, "registerLoginListener>>>");

        Bundle bundle = new Bundle();
        if (responseListener == null) {
            Logger.info(TAG, "registerLoginListener>>>response is null");
            putResultCode(bundle, AuthErrorCode.PARAMS_ERR);
            return bundle;
        }

        String session = getLegalSessionFromRequest(callingUid, requestBundle);
        if (session == null) {
            Logger.info(TAG, "registerLoginListener>>>legalSession is null");
            putResultCode(bundle, AuthErrorCode.ILLEGAL_QUICK_LOGIN_INTENT);
            return bundle;
        }

        String callingPkgName = CallerPackageUtils.getCallingPackageName(callingUid);
        // A later registration for the same session replaces the earlier listener.
        loginCallbacks.put(session, new QuickLoginListenerInfo(responseListener, callingPkgName));
        putResultCode(bundle, AuthErrorCode.SUCCESS);
        return bundle;
    }

    /**
     * Returns the session only when the Intent is present, its session extra is non-empty, the
     * caller's package and hash resolve, and the stored session for that caller equals it.
     * Example: an Intent issued to app A and presented by app B is looked up under B's key, finds
     * no or another session, and yields null.
     */
    private String getLegalSessionFromRequest(int callingUid, Bundle requestBundle) {
        Logger.info(TAG, "getLegalSessionFromRequest>>>callingUid=" + callingUid);

        Intent requestIntent = requestBundle.getParcelable("XM_A_Q_L_quickLoginIntent");
        if (requestIntent == null) {
            Logger.info(TAG, "getLegalSessionFromRequest>>>empty intent");
            return null;
        }
        String intentSession = requestIntent.getStringExtra("XM_A_Q_L_a");
        if (TextUtils.isEmpty(intentSession)) {
            Logger.info(TAG, "getLegalSessionFromRequest>>>empty intentSession");
            return null;
        }

        // 是否调用方包名、SHA1指纹都匹配
        String callingPkgName = CallerPackageUtils.getCallingPackageName(callingUid);
        AppSignatureHash callerSignatureHash = appSignatureProvider.getSignatureHashForPackage(callingPkgName);
        if (TextUtils.isEmpty(callingPkgName) || callerSignatureHash == null) {
            Logger.info(TAG, "getLegalSessionFromRequest>>>empty caller info, callingPackageName=" + callingPkgName + "  callerSignatureHash=" + callerSignatureHash);
            return null;
        }
        String localSession = getLocalSession(callingPkgName, callerSignatureHash);

        Logger.info(TAG, "getLegalSessionFromRequest>>>callingPackageName=" + callingPkgName + "  localSession=" + localSession + "   intentSession=" + intentSession);

        // 生成的在线登录意图和取消登录的session是否一致
        if (TextUtils.isEmpty(localSession)
                || !TextUtils.equals(localSession, intentSession)) {
            Logger.info(TAG, "getLegalSessionFromRequest>>>not same session");
            return null;
        }

        return intentSession;
    }

    /**
     * Order: reject unknown callers, pass silent login, send the hybrid host with clientType 1
     * straight to the remote check for the rpk package, otherwise try the cache and then the
     * remote check.
     */
    private boolean checkCallerPermission(QuickLoginRequestInfo.LoginType loginType, String fastRpkPackageName, int clientType,
                                          String callingPackageName, AppSignatureHash callerSignatureHash, Bundle errorBundle) {
        Logger.info(TAG, "checkCallerPermission>>>loginType=" + loginType + "  callingPackageName=" + callingPackageName + "   callerSignatureHash=" + callerSignatureHash);

        // 如果是登录操作，需要鉴定调用者和参数
        if (TextUtils.isEmpty(callingPackageName) || callerSignatureHash == null) return false;

        // 普通的静默登录不需要鉴权
        if (loginType == QuickLoginRequestInfo.LoginType.SILENT_LOGIN) return true;

        // A clientType of 1 from a package that is not the hybrid host falls through and is
        // checked as an ordinary app.
        if (clientType == 1) {
            if (isHybridRpkApp(callingPackageName, callerSignatureHash)) {
                return checkCallerPermissionByXms(callingPackageName, callerSignatureHash, true, fastRpkPackageName, errorBundle);
            }
        }

        // 先检测缓存，本地包名-SH1 匹配
        boolean hasCachedAuth = checkCallerPermissionByCache(callingPackageName, callerSignatureHash, false);
        if (hasCachedAuth) return true;

        // 没有缓存，到应用鉴权平台鉴权
        return checkCallerPermissionByXms(callingPackageName, callerSignatureHash, false, fastRpkPackageName, errorBundle);
    }

    /**
     * A cache hit needs the stored hash to equal the caller's current hash, so a package re-signed
     * with another key misses and is checked remotely again.
     */
    private boolean checkCallerPermissionByCache(String callingPackageName, AppSignatureHash callerSignatureHash, boolean isHybridRpkClient) {
        AppSignatureHash sh1 = allowedSignatureHashes.get(callingPackageName);
        Logger.info(TAG, "checkCallerPermissionByCache>>>allowSignatureHash=" + sh1 + "  isHybridRpkApp=" + isHybridRpkClient);
        return !isHybridRpkClient && allowedSignatureHashes.get(callingPackageName) != null
                && (allowedSignatureHashes.get(callingPackageName).equals(callerSignatureHash));
    }

    /**
     * The hybrid case differs only in setting c to 11 and naming the rpk package instead of the
     * calling package.
     */
    private boolean checkCallerPermissionByXms(String callingPackageName, AppSignatureHash callerSignatureHash, boolean isHybridRpkClient, String fastRpkPackageName, Bundle errorBundle) {
        final long KEY_VERIFY_AUTH = 20039;

        AuthParams params = new AuthParams();
        params.a = KEY_VERIFY_AUTH;
        params.c = 0;
        if (!isHybridRpkClient) {
            params.b = callingPackageName;
        } else {
            params.c = 11;
            params.b = fastRpkPackageName;
        }
        params.d = 10000;

        AuthResult authResult = AuthConnect.c(params);
        Logger.info(TAG, "checkCallerPermissionByXms>>>authResult=" + authResult);
        // On success a non-hybrid caller's hash is cached so later calls skip the remote check. On
        // failure the result's extras and its sub-code and sub-message are copied into
        // errorBundle, which is getQuickLoginIntent's result.
        if (authResult.h()) {
            if (!isHybridRpkClient) {
                allowedSignatureHashes.put(callingPackageName, callerSignatureHash);
            }
            return true;
        } else {
            Bundle subResult = authResult.d();
            if (subResult != null) {
                errorBundle.putAll(subResult);
            }
            errorBundle.putInt("XM_A_Q_L_subCode", authResult.c());
            errorBundle.putString("XM_A_Q_L_subMessage", authResult.e());
        }
        return false;
    }

    /**
     * Only the app that received the session's Intent can cancel it, because the session must
     * match that caller's stored one.
     */
    Bundle cancelQuickLogin(int callingUid, Bundle requestBundle) {
        Logger.info(TAG, "cancelQuickLogin>>>");
        Bundle bundle = new Bundle();

        // bundle中存在能确定身份的session
        String legalSession = getLegalSessionFromRequest(callingUid, requestBundle);
        if (legalSession == null) {
            Logger.info(TAG, "cancelQuickLogin>>>legalSession is null");
            putResultCode(bundle, AuthErrorCode.NOT_PERMISSION_CANCEL_QUICK_LOGIN);
            return bundle;
        }

        // 关闭对应的登录页面
        XiaomiAccountOAuthQuickLoginActivity activityInstance = quickLoginActivities.get(legalSession);
        // Finishes the page only if it is still live; a page that is already finishing or
        // destroyed is left alone.
        if (activityInstance != null && !activityInstance.isFinishing() && !activityInstance.isDestroyed()) {
            activityInstance.finish();
        }

        // 清除回调
        loginCallbacks.remove(legalSession);

        putResultCode(bundle, AuthErrorCode.SUCCESS);
        return bundle;
    }

    /**
     * 获取调用方对应的session，用以验证在线快捷登录的合法性
     */
    private String getLocalSession(String callingPackageName, AppSignatureHash callerSignatureHash) {
        String signature = buildCallerSignature(callingPackageName, callerSignatureHash);
        String session = sessionBySignature.get(signature);
        if (!TextUtils.isEmpty(session)) return session;

        // 从持久化存储中取session
        session = SharedPrefsUtils.getString2(SP_NAME, signature, "");
        if (!TextUtils.isEmpty(session)) {
            sessionBySignature.put(signature, session);
        }
        return session;
    }

    private String buildCallerSignature(String callingPackageName, AppSignatureHash callerSignatureHash) {
        // Example key: "com.example.app_<sha1>_<md5>", so the same package signed with another key
        // gets its own session.
        return callingPackageName + "_" + callerSignatureHash.sha1 + "_" + callerSignatureHash.md5;
    }

    private String createCallerSessionAndSave(String callingPackageName, AppSignatureHash callerSignatureHash) {
        // A random UUID, so a session cannot be derived from the caller's package or hash.
        String session = UUID.randomUUID().toString();
        String signature = buildCallerSignature(callingPackageName, callerSignatureHash);
        sessionBySignature.put(signature, session);
        // Persisted so the session survives a process restart; getLocalSession reloads it from
        // there.
        SharedPrefsUtils.putValue(SP_NAME, signature, session);

        Logger.info(TAG, "createCallerSessionAndSave>>>session=" + session + "  callerSignature=" + signature);
        return session;
    }

    /**
     * Invalidates any cached "oauth2.0" token before fetching, so the server always sees a freshly
     * issued token; both steps block on get().
     */
    public ServiceTokenResult refreshServiceToken(Account account) {
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(application);
        ServiceTokenResult cachedServiceToken = accountManagerHelper.peekServiceToken(account, "oauth2.0", null);
        if (cachedServiceToken != null) {
            accountManagerHelper.invalidateServiceToken(cachedServiceToken).get();
        }
        return accountManagerHelper.getServiceToken(account, "oauth2.0", null).get();
    }

    public QuickLoginListenerInfo registerQuickLoginActivity(String session, XiaomiAccountOAuthQuickLoginActivity quickLoginActivity) {
        Logger.info(TAG, "registerQuickLoginActivity>>>session=" + session);
        // The activity is recorded only when a listener exists for the session; otherwise null is
        // returned and nothing is stored.
        QuickLoginListenerInfo quickLoginListenerInfo = loginCallbacks.get(session);
        if (quickLoginListenerInfo != null) {
            quickLoginActivities.put(session, quickLoginActivity);
        }
        return quickLoginListenerInfo;
    }

    public void unRegisterQuickLoginActivity(String session, boolean isIllegalIntent, boolean hasSaveInstanceState) {
        Logger.info(TAG, "unRegisterQuickLoginActivity>>>session=" + session + "  mIsIllegalIntent=" + isIllegalIntent + "  hasSaveInstanceState=" + hasSaveInstanceState);
        // Only an illegal Intent clears anything. The listener is kept when state was saved, so a
        // recreated activity can register again under the same session.
        if (isIllegalIntent) {
            quickLoginActivities.remove(session);
            if (!hasSaveInstanceState) {
                loginCallbacks.remove(session);
            }
        }
    }
}
