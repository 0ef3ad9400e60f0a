/*
 * Bound Android service that answers OAuth token and user-info requests from other apps through a
 * binder interface. Each request runs as an AuthTask on a shared executor. A token request may
 * first open a login activity and block until it reports back, then try to get a token without
 * user interaction, and otherwise returns an intent the caller must start so the user can
 * authorize. Results go back either through the caller's response callback or through a
 * ResultFuture that the synchronous binder methods block on. Each result bundle carries an error
 * code and a description, using the ERROR_ constants or 4 for cancellation.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.account.utils.SysHelper;
import account.cloud.OAuthHelper;
import account.cloud.OAuthParamHelper;
import account.cloud.CloudHelper;
import account.error.GenericException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import account.sns.OAuthInfo;
import account.sns.OAuthParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class XiaomiAuthService extends Service {
    /**
     * Placed in extra_error_code by succeed; every failure code is nonzero.
     */
    public static final int ERROR_OK = 0;
    /**
     * 需要用户重新授权。
     * 需要user interaction时，返回此错误。
     */
    public static final int ERROR_NEED_AUTHORIZE = -1001;
    /**
     * 系统帐号登录失败。
     */
    public static final int ERROR_LOGIN_FAILED = -1002;
    /**
     * 认证失败。
     */
    public static final int ERROR_AUTH_FAILED = -1003;
    /**
     * 系统帐号未登录。
     */
    public static final int ERROR_SYSTEM_ACCOUNT_NOT_LOGIN = -1004;

    private static final String TAG = "XiaomiAuthService";

    /**
     * Marks a caller that gave no version, which makes an AccessTokenTask count as a legacy call.
     */
    private static final int VERSION_MISSING = -1;

    /**
     * One binder stub is shared by every client bound to this service instance.
     */
    private Transport mTransport = new Transport();

    @Override
    public IBinder onBind(Intent intent) {
        return mTransport.asBinder();
    }

    /**
     * Starts the add-account activity and blocks until it reports through the response extra. It
     * returns normally only when the result's boolean result is true. A cancel, a false result or
     * a failed start all end in an exception, with OperationCanceledException rethrown unwrapped.
     * It is called on an executor thread, since future.get has no timeout.
     */
    private void addSystemAccountSync(final Context context) throws OperationCanceledException, InterruptedException, ExecutionException {
        final ResultFuture future = new ResultFuture();
        Intent newIntent = new Intent();
        newIntent.setClassName(context, "com.xiaomi.account.ui.AuthAddAccountEntryActivity");
        // 从Service启动Activity需要FLAG_ACTIVITY_NEW_TASK
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        newIntent.putExtra("extra_response", new XiaomiOAuthResponse(new IXiaomiAuthResponse.Stub() {
            @Override
            public void onCancel() {
                future.setException(new OperationCanceledException());
            }

            @Override
            public void onResult(Bundle result) {
                if (result == null) {
                    future.setException(new AuthenticatorException("no bundle result returned"));
                    return;
                }
                boolean succeed = result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                if (succeed) {
                    future.complete(result);
                } else {
                    future.setException(new OperationCanceledException());
                }
            }
        }));

        try {
            startActivity(newIntent);
        } catch (Exception e) {
            Logger.e(TAG, "start AuthAddAccountEntryActivity", e);
            // Completing the future with the error makes the wait below end at once instead of
            // blocking forever.
            future.setException(e);
        }
        try {
            // The result bundle is not used; authorize reads the newly added account from
            // AccountManagerHelper afterwards.
            future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof OperationCanceledException) {
                throw (OperationCanceledException) cause;
            } else {
                throw e;
            }
        }
    }

    /**
     * Decides whether to try for a token without showing UI. Legacy callers try only for scope
     * "3". Newer callers also try right after a new account was added or when they asked to skip
     * confirmation. Example: scope "1" with skipConfirm true gives false for a legacy call and
     * true otherwise.
     */
    static boolean shouldTryQuietGetToken(String scope, boolean skipConfirm, boolean addedNewAccount, boolean isLegacyCall) {
        if (isLegacyCall) {
            return "3".equals(scope);
        }
        return addedNewAccount
                || "3".equals(scope)
                || skipConfirm;
    }


    /**
     * Binder entry points; the synchronous getters block the binder thread until their task
     * completes its future.
     */
    private class Transport extends IXiaomiAuthService.Stub {
        @Override
        public boolean isSupport(String feature) {
            // Only these three feature strings report support; any other string gives false.
            if (feature.equals("FEATURE_NOT_USE_SYSTEM_ACCOUNT_LOGIN")) {
                return true;
            } else if (feature.equals("FEATURE_SHUIDI")) {
                return true;
            } else if (feature.equals("FEATURE_DEV_DEVICEID")) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getVersionNum() {
            logCall("getVersionNum");
            return 1;
        }

        @Override
        public void getAccessTokenInResponse(IXiaomiAuthResponse response, Bundle params, int versionMajor, int versionMinor) {
            logCall("getAccessTokenInResponse");
            Logger.i(TAG, String.format("getAccessToken called from oauth jar version %s.%s", versionMajor, versionMinor));
            ExecutorUtil.getExecutor().execute(new AccessTokenTask(
                    null, params, response, versionMajor, versionMinor, Binder.getCallingUid()));
        }

        @Override
        public Bundle getSnsAccessToken(Account account, Bundle params) {
            logCall("getSnsAccessToken");
            throw new RuntimeException("don't call this");
        }

        @Override
        public Bundle getMiCloudAccessToken(Account account, Bundle params) {
            logCall("getMiCloudAccessToken");
            ResultFuture future = new ResultFuture();
            ExecutorUtil.getExecutor().execute(new AccessTokenTask(account, params, future, Binder.getCallingUid()));
            try {
                return (Bundle) future.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that future.get cleared before returning null.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public Bundle getMiCloudUserInfo(Account account, Bundle params) {
            logCall("getMiCloudUserInfo");
            ResultFuture future = new ResultFuture();
            ExecutorUtil.getExecutor().execute(new UserInfoTask(account, params, future));
            try {
                return (Bundle) future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        public void invalidateAccessToken(Account account, Bundle params) {
            logCall("invalidateAccessToken");
        }

        @Override
        public boolean supportResponseWay() {
            logCall("supportResponseWay");
            return true;
        }

        private void logCall(String apiName) {
        }
    }

    /**
     * FutureTask used only as a one-shot result holder. It is never run, so complete or
     * setException decides what get returns, and the callable throws if anything ever runs it.
     */
    private static class ResultFuture extends FutureTask {
        public ResultFuture() {
            super(new Callable() {
                @Override
                public Object call() {
                    throw new IllegalStateException("this should never be called");
                }
            });
        }

        public void complete(Object value) {
            set(value);
        }

        /**
         * Redeclared so that code elsewhere in this file, such as the add-account callback, can
         * call it; FutureTask's own method is protected.
         */
        @Override
        protected void setException(Throwable t) {
            super.setException(t);
        }
    }

    /**
     * Base for request tasks. It holds the caller's response through a BinderDeathWatcher and an
     * optional future, and every outcome goes through deliver so that both receive the same
     * bundle.
     */
    private abstract class AuthTask implements Runnable {
        protected final BinderDeathWatcher responseHolder;
        protected final Bundle params;
        protected final ResultFuture callback;
        protected Account account;

        protected AuthTask(Account account, Bundle params, final IXiaomiAuthResponse response, ResultFuture callback) {
            this.account = account;
            this.params = params;
            this.responseHolder = new BinderDeathWatcher(response);
            this.callback = callback;
        }

        protected void fail(int code, String description) {
            finish(code, description, null);
        }

        /**
         * Builds the error bundle; an intent is attached only when the caller must start UI, as
         * with ERROR_NEED_AUTHORIZE.
         */
        protected void finish(int code, String description, Intent intent) {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("extra_error_code", code);
            resultBundle.putString("extra_error_description", description);
            if (intent != null) {
                resultBundle.putParcelable("extra_intent", intent);
            }
            deliver(resultBundle);
        }

        /**
         * Turns any exception into ERROR_AUTH_FAILED carrying its message; a null exception gets a
         * fixed text, while a null message stays null.
         */
        protected void failWith(Throwable e) {
            String desc = "Exception met";
            if (e != null) {
                desc = e.getMessage();
            }
            fail(ERROR_AUTH_FAILED, desc);
        }

        /**
         * Adds the success code to the given bundle, or to a new one when it is null, so receivers
         * always find extra_error_code.
         */
        protected void succeed(Bundle bundle) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("extra_error_code", ERROR_OK);
            bundle.putString("extra_error_description", "success");
            deliver(bundle);
        }

        /**
         * Sends to the response binder if it is still held, then releases it and completes the
         * future. The release happens whether or not a response was sent.
         */
        protected void deliver(Bundle result) {
            IXiaomiAuthResponse response = (IXiaomiAuthResponse) responseHolder.getBinder();
            if (response != null) {
                // 错误码4表示已取消
                if (result.getInt("extra_error_code") == 4) {
                    XiaomiOAuthResponse.notifyCancel(response);
                } else {
                    XiaomiOAuthResponse.notifyResult(response, result);
                }
            }
            responseHolder.release();
            if (callback != null) {
                callback.complete(result);
            }
        }
    }

    /**
     * Reads the signed-in user's base info. It is built with no response binder, so its result
     * reaches only the future.
     */
    private class UserInfoTask extends AuthTask {

        public UserInfoTask(Account account, Bundle params, ResultFuture future) {
            super(account, params, null, future);
        }

        @Override
        public void run() {
            XMPassportInfo pi = XMPassportInfo.build(XiaomiAuthService.this, "passportapi");
            List<XiaomiUserCoreInfo.Flag> toGet = new ArrayList<>();
            toGet.add(XiaomiUserCoreInfo.Flag.BASE_INFO);
            XiaomiUserCoreInfo result = SysHelper.queryXiaomiUserCoreInfo(XiaomiAuthService.this, pi, toGet);
            if (result != null) {
                Bundle bundle = new Bundle();
                bundle.putString("extra_user_name", result.userName);
                bundle.putString("extra_nick_name", result.userName);
                bundle.putString("extra_avatar_url", result.avatarAddress);
                succeed(bundle);
            } else {
                fail(ERROR_AUTH_FAILED, "cannot get user info from system");
            }
        }
    }

    /**
     * Handles one OAuth authorization request. The constructor reads every request field from
     * params once, and run turns each checked exception from authorize into an error bundle.
     */
    private class AccessTokenTask extends AuthTask {
        private final int versionMajor;
        private final int versionMinor;
        private final boolean isLegacyCall;
        private final int callerUid;
        private final String callerKey;

        private boolean addedNewAccount = false;
        /**
         * Set by deliver from each result bundle sent.
         */
        private Integer errorCode;

        private long startTime = SystemClock.elapsedRealtime();

        private final String clientId;
        private final String redirectUri;
        private final String scope;
        private final boolean skipConfirm;
        private final String responseType;
        private final boolean nativeOAuth;
        private final boolean useSystemAccount;
        private final String platform;
        private final String deviceId;
        private final String state;

        private AccessTokenTask(Account account, Bundle params, IXiaomiAuthResponse response, ResultFuture callback, int versionMajor, int versionMinor, int callerUid) {
            super(account, params, response, callback);
            this.versionMajor = versionMajor;
            this.versionMinor = versionMinor;
            // isLegacyCall reads versionMajor and versionMinor, so it has to run after they are
            // assigned above.
            this.isLegacyCall = isLegacyCall(response);
            this.callerUid = callerUid;
            // Package data for the caller's uid, sent to the server as packageData in
            // fetchAccessToken.
            this.callerKey = OAuthParamHelper.getPackageDataForUid(XiaomiAuthService.this, callerUid);
            if (this.params != null) {
                clientId = this.params.getString("extra_client_id");
                redirectUri = this.params.getString("extra_redirect_uri");
                scope = this.params.getString("extra_scope");
                skipConfirm = this.params.getBoolean("extra_skip_confirm");
                responseType = this.params.getString("extra_response_type");
                nativeOAuth = this.params.getBoolean("extra_native_oauth");
                // Defaults to true when the key is absent, so the login flow stays allowed.
                useSystemAccount = this.params.getBoolean("extra_use_system_account_login", true);
                // getInt gives 0 for a missing key, so platform becomes "0" rather than null then.
                platform = String.valueOf(this.params.getInt("extra_platform"));
                deviceId = this.params.getString("extra_deviceid");
                state = this.params.getString("extra_state");
            } else {
                clientId = null;
                redirectUri = null;
                scope = null;
                skipConfirm = false;
                responseType = null;
                nativeOAuth = false;
                useSystemAccount = true;
                platform = null;
                deviceId = null;
                state = null;
            }
        }

        public AccessTokenTask(Account account, Bundle params, ResultFuture callback, int callerUid) {
            // Synchronous form: no response binder, so the task counts as legacy and reports only
            // through callback.
            this(account, params, null, callback, VERSION_MISSING, VERSION_MISSING, callerUid);
        }

        public AccessTokenTask(Account account, Bundle params, IXiaomiAuthResponse response, int versionMajor, int versionMinor, int callerUid) {
            this(account, params, response, null, versionMajor, versionMinor, callerUid);
            // Only the response-based form fills a missing account here; authorize later applies
            // the same fallback for both forms.
            if (this.account == null) {
                this.account = AccountManagerHelper.getInstance(XiaomiAuthService.this).getAccount();
            }
        }

        /**
         * Steps in order: check the client id and redirect URI, make sure an account exists
         * (asking the user to log in when allowed), try a quiet token when shouldTryQuietGetToken
         * allows, and otherwise return an authorization intent with ERROR_NEED_AUTHORIZE. Each
         * early return has already delivered its result.
         */
        private void authorize() throws OperationCanceledException, InvalidResponseException, IOException, InterruptedException, ExecutionException, AccessDeniedException, AuthenticatorException {
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri)) {
                fail(ERROR_AUTH_FAILED, "null or empty clientId or redirectUrl");
                return;
            }
            addedNewAccount = false;
            if ((account != null) || (AccountManagerHelper.getInstance(XiaomiAuthService.this).getAccount() != null)) {
                // 之前已经登录过帐号，正常处理。
                if (account == null) {
                    account = AccountManagerHelper.getInstance(XiaomiAuthService.this).getAccount();
                }
            } else {
                // With no account, a caller that turned off system login fails, and a native OAuth
                // caller fails instead of getting the login screen.
                if (!useSystemAccount) {
                    fail(ERROR_SYSTEM_ACCOUNT_NOT_LOGIN, "system account not login");
                    return;
                }
                if (nativeOAuth) {
                    fail(ERROR_LOGIN_FAILED, "not available system account");
                    return;
                }
                // 用户未登录过帐号，让用户先登录帐号。
                addSystemAccountSync(XiaomiAuthService.this);

                account = AccountManagerHelper.getInstance(XiaomiAuthService.this).getAccount();
                if (account == null) {
                    fail(ERROR_LOGIN_FAILED, "login system account failed");
                    return;
                }
                // Marks a fresh login, which on its own allows the quiet token attempt for
                // non-legacy callers.
                addedNewAccount = true;
            }
            if (shouldTryQuietGetToken(scope, skipConfirm, addedNewAccount, isLegacyCall)) {
                try {
                    OAuthInfo info = fetchAccessToken();
                    if (info != null) {
                        Bundle data = new Bundle();
                        data.putString("extra_access_token", info.getAccessToken());
                        data.putString("extra_token_type", info.getTokenType());
                        data.putString("extra_mac_key", info.getMacKey());
                        data.putString("extra_mac_algorithm", info.getMacAlgorithm());
                        data.putInt("extra_expires_in", info.getExpiresIn());
                        data.putString("extra_scope", info.getScope());
                        data.putString("extra_code", info.getCode());
                        succeed(data);
                        return;
                    } else {
                        // 尝试自动拿密钥信息，但最终失败了，结束，不要去拉起UI了。
                        fail(ERROR_AUTH_FAILED, "cannot get auth info from system");
                        return;
                    }
                } catch (GenericException e) {
                    // 如果是Generic异常，就继续往下走，拉起UI，进行授权。
                }

            }

            Intent authIntent;
            if (!nativeOAuth) {
                // Web flow: OAuthHelper builds the intent and gets the response binder, which is
                // null for synchronous calls.
                authIntent = OAuthHelper.createAuthIntent(XiaomiAuthService.this, clientId, redirectUri, params, skipConfirm, (IXiaomiAuthResponse) responseHolder.getBinder());
            } else {
                // Native flow: an explicit activity intent carries the OAuth parameters under
                // url_param, and wraps the response only when the binder is still held.
                authIntent = new Intent();
                authIntent.setClassName(XiaomiAuthService.this, "com.xiaomi.account.ui.AuthorizeNativeActivity");
                Bundle oauthParams = OAuthHelper.buildAuthParams(clientId, redirectUri, skipConfirm, params);
                if (responseHolder.getBinder() != null) {
                    oauthParams.putParcelable("extra_response", new XiaomiOAuthResponse((IXiaomiAuthResponse) responseHolder.getBinder()));
                }
                authIntent.putExtra("url_param", oauthParams);
            }
            finish(ERROR_NEED_AUTHORIZE, "need authorized by user", authIntent);
        }

        private boolean isEmptyToken(ServiceTokenResult result) {
            return (result == null || TextUtils.isEmpty(result.getServiceToken()));
        }

        private boolean isLegacyCall(IXiaomiAuthResponse response) {
            return versionMajor == VERSION_MISSING || versionMinor == VERSION_MISSING || response == null;
        }

        /**
         * Gets a service token and exchanges it for OAuth info, in at most two rounds. An empty
         * token returns null at once, and an AuthFailedException invalidates the token and loops
         * for a fresh one. After two failed exchanges it returns null, which authorize treats as a
         * failure without UI, while a GenericException passes to authorize, which then falls back
         * to the UI flow.
         */
        private OAuthInfo fetchAccessToken() throws InvalidResponseException, IOException, GenericException {
            OAuthHelper helper = new OAuthHelper();

            final int MAX_RETRY = 2;
            for (int i = 0; i < MAX_RETRY; i++) {
                ServiceTokenResult result = helper.fetchAuthTokenFromContext(XiaomiAuthService.this, account);
                if (isEmptyToken(result)) {
                    return null;
                }
                try {
                    return CloudHelper.getOAuthInfo(new OAuthParams.Builder()
                            .accountName(account.name)
                            .clientId(clientId)
                            .redirectUri(redirectUri)
                            .scope(scope)
                            .responseType(responseType)
                            .serviceToken(result.getServiceToken())
                            .pt(platform)
                            .clientDeviceId(deviceId)
                            .state(state)
                            .packageData(callerKey)
                            .build());
                } catch (AuthFailedException e) {
                    // 令牌失效，作废后重试
                    AccountManagerHelper.getInstance(XiaomiAuthService.this).invalidateServiceToken(result).get();
                }
            }
            return null;
        }

        @Override
        protected void deliver(Bundle bundle) {
            errorCode = bundle.getInt("extra_error_code");
            super.deliver(bundle);
        }

        @Override
        public void run() {
            try {
                authorize();
            } catch (AccessDeniedException e) {
                failWith(e);
            } catch (IOException e) {
                failWith(e);
            } catch (InterruptedException e) {
                fail(4, e.getMessage());
            } catch (ExecutionException e) {
                failWith(e.getCause());
            } catch (AuthenticatorException e) {
                failWith(e);
            } catch (OperationCanceledException e) {
                fail(4, e.getMessage());
            } catch (InvalidResponseException e) {
                failWith(e);
            }
        }
    }
}
