/*
 * Implements the Android account authenticator for the "com.xiaomi" account type. addAccount
 * reports an existing account or returns an intent to add one. confirmCredentials either checks a
 * password with the passport server or returns a verify-only login intent. getAuthToken runs on a
 * shared thread pool and exchanges the stored passToken for a service token, or for a web SSO
 * auto-login URL. It caches the results in the account manager and rechecks that the account is
 * still available before answering through the response. Server failures become AccountManager
 * error codes or a login or notification intent for the caller to launch.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemAccountAuthenticator extends AbstractAccountAuthenticator {

    private static final String TAG = SystemAccountAuthenticator.class.getSimpleName();

    private static final boolean DEBUG = true;

    /**
     * options 中的标记：WebSSO 流程是否还可以通过 AccountAuthenticatorResponse 重试一次。
     */
    private static final String SELF_RETRY_SYSTEM = "selfRetry_system";

    /**
     * Static, so all authenticator instances share these five threads; token requests beyond five
     * wait in the pool's queue.
     */
    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(5);

    private Context mContext;

    /**
     * Supplies the current passToken and may update it after each successful non-SSO token fetch.
     */
    private final MiAccountManagerPassTokenUpdateUtil mPassTokenUpdateUtil;

    public SystemAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
        mPassTokenUpdateUtil = new MiAccountManagerPassTokenUpdateUtil(mContext);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        // options is read without a null check here; the package name only feeds the statistics
        // event.
        String packageName = options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
        if (!TextUtils.isEmpty(packageName)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("package_name", packageName);
            AccountStatInterface.getInstance().statCountEvent("system_account_authenticator", "add_account", params);
        }

        MiAccountManager manager = MiAccountManager.get(mContext);
        Account[] accounts = manager.getAccountsByType("com.xiaomi");
        Bundle resBundle = new Bundle();
        // Only one account of this type is expected; when any exists, the first is reported and no
        // add-account UI is offered.
        if (accounts.length > 0) {
            AccountLog.d(TAG, "a xiaomi account already exists");
            Account account = accounts[0];
            resBundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            resBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        } else {
            // The auth token type doubles as the service id; an empty one falls back to
            // "passportapi".
            String realServiceId = authTokenType;
            if (TextUtils.isEmpty(realServiceId)) {
                AccountLog.w(TAG, "no service id contained, use passportapi");
                realServiceId = "passportapi";
            }
            Intent newAddAccountIntent = AuthenticatorUtil.newAddAccountIntent(mContext,
                    realServiceId, options, response);
            // Returning KEY_INTENT instead of account keys lets the caller launch the add-account
            // screen.
            resBundle.putParcelable(AccountManager.KEY_INTENT, newAddAccountIntent);
        }
        return resBundle;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, Account account,
            final Bundle options) throws NetworkErrorException {
        Bundle resBundle = new Bundle();
        // Without a password in options no server call is made. Instead a verify-only quick-login
        // intent is returned, using the "service_id" option (possibly null), or "passportapi" when
        // options itself is null.
        if (options == null || !options.containsKey(AccountManager.KEY_PASSWORD)) {
            String serviceId = options == null ? "passportapi" : options.getString("service_id");
            fillQuickLoginIntent(resBundle, response, serviceId, null, null, null, true,
                    options == null ? null : options.getString("title"), false);
            return resBundle;
        }
        String userId = account.name;
        String user = userId;
        String pwd = options.getString(AccountManager.KEY_PASSWORD);
        String captchaCode = options.getString("captcha_code");
        String captchaIck = options.getString("captcha_ick");

        AccountInfo accountInfo = null;
        String captchaUrl = null;
        // Only IOException escapes, as NetworkErrorException; every other failure just leaves
        // accountInfo null, so the result reports false.
        try {
            accountInfo = AccountHelper.getServiceTokenByPassword(user,
                    pwd, captchaCode, captchaIck, null);
        } catch (IOException e) {
            throw new NetworkErrorException("IO exception when sending request to passport server", e);
        } catch (IllegalDeviceException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
        } catch (InvalidCredentialException e) {
            // InvalidCredentialException and NeedCaptchaException both pass their captcha URL
            // back, so the caller can retry with captcha_code and captcha_ick.
            captchaUrl = e.getCaptchaUrl();
            e.printStackTrace();
        } catch (AccessDeniedException e) {
            e.printStackTrace();
        } catch (AuthenticationFailureException e) {
            e.printStackTrace();
        } catch (NeedVerificationException e) {
            // A request for further verification still counts as a correct password, so a minimal
            // AccountInfo is built to make the boolean result true.
            accountInfo = new AccountInfo.Builder().userId(userId).build();
        } catch (NeedCaptchaException e) {
            captchaUrl = e.getCaptchaUrl();
            e.printStackTrace();
        } catch (InvalidUserNameException e) {
            e.printStackTrace();
        }

        resBundle.putString(AccountManager.KEY_ACCOUNT_NAME, userId);
        resBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
        resBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, accountInfo != null);
        resBundle.putString("captcha_url", captchaUrl);
        return resBundle;
    }

    private String getRealPasstoken(Account account) {
        MiAccountManager am = MiAccountManager.get(mContext);
        return mPassTokenUpdateUtil.getRealPasstoken(am, account);
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response,
            final Account account, final String authTokenType, final Bundle options) {
        // 异步获取，结果通过 response 返回
        getAuthTokenAsync(response, account, authTokenType, options);
        // Returning null tells AccountManager the result will arrive later through the response;
        // the worker below always calls onResult.
        return null;
    }

    private void getAuthTokenAsync(final AccountAuthenticatorResponse response,
            final Account account, final String authTokenType, final Bundle options) {
        THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The returned {@link Bundle} may include callback Intent and need to dispatch result by {@link AccountAuthenticatorResponse}
                response.onResult(getAuthTokenSync(response, account, authTokenType, options));
            }
        });
    }

    /**
     * 获取 token 后再次检查账号是否仍然可用。
     */
    Bundle getAuthTokenSync(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        // The availability check runs after the network fetch, so an account removed meanwhile
        // still yields a false result.
        return recheckAuthTokenResult(getAuthTokenBundle(response, account, authTokenType, options));
    }

    private Bundle getAuthTokenBundle(AccountAuthenticatorResponse response,
            final Account account, final String authTokenType, final Bundle options) {
        String packageName = options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
        AccountLog.d(TAG, String.format(
                "getting AuthToken, type: %s, package name: %s",
                authTokenType.startsWith("weblogin:") ? "websso" : authTokenType, packageName));
        if (packageName != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("package_name", packageName);
            params.put("service_id", authTokenType.startsWith("weblogin:") ? "websso" : authTokenType);
            AccountStatInterface.getInstance().statCountEvent("system_account_authenticator", "get_auth_token", params);
        }
        Bundle resBundle = new Bundle();
        // 如果传进来的 Account 不是主 Account 则返回错误
        Account currentAccount = AccountHelper.getXiaomiAccount(mContext);
        // Only the current main Xiaomi account is served; any other account gets
        // KEY_BOOLEAN_RESULT false with no token.
        if (currentAccount == null || !currentAccount.name.equals(account.name)) {
            resBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return resBundle;
        }
        String realServiceId = authTokenType;
        String autoLoginUrl = null;
        if (TextUtils.isEmpty(realServiceId)) {
            AccountLog.w(TAG, "getting auth token, but no service url contained, use micloud");
            realServiceId = "passportapi";
        } else if (realServiceId.startsWith("weblogin:")) {
            // The type "weblogin:" followed by a URL u gives autoLoginUrl u, and the passToken
            // lookup then uses the "passportapi" service id.
            autoLoginUrl = realServiceId.substring(
                    "weblogin:".length());
            realServiceId = "passportapi"; // webSSO 的 passToken 默认字段为 passportapi
            // An untrusted web SSO URL is rejected with ERROR_CODE_BAD_ARGUMENTS before any
            // passToken is read.
            if (!AccountHelper.isTrustedWebSsoUrl(autoLoginUrl)) {
                resBundle.putInt(AccountManager.KEY_ERROR_CODE,
                        AccountManager.ERROR_CODE_BAD_ARGUMENTS);
                resBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "untrusted web sso url");
                return resBundle;
            }
        }
        String passToken = getRealPasstoken(account);
        if (TextUtils.isEmpty(passToken)) {
            // With no passToken, the caller gets a quick-login intent instead. For web SSO types
            // the first such intent is also marked to retry through the response.
            fillQuickLoginIntent(resBundle, response, realServiceId, null, null, null, false, null,
                    needRetryOnAccountAuthenticatorResponse(authTokenType, options));
            AccountLog.d(TAG, "passToken is null");
            return resBundle;
        }

        try {
            if (autoLoginUrl != null) { // Web SSO
                // Web SSO results are not cached in the account manager. The account type slot
                // carries the SSO URL and the token slot carries the auto-login URL.
                AccountInfo accountInfo = AccountHelper.getServiceTokenByPassToken(account.name, passToken, null, autoLoginUrl);
                resBundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
                resBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, autoLoginUrl);
                resBundle.putString(AccountManager.KEY_AUTHTOKEN, accountInfo.getAutoLoginUrl());
                AccountLog.d(TAG, "web sso getAuthToken succeed");
            } else {
                AccountInfo accountInfo = AccountHelper.getServiceTokenByPassToken(account.name, passToken, realServiceId);
                String serviceToken = accountInfo.getServiceToken();
                // Packs the service token and security into one plain string;
                // EncryptedPassportPostApiTask splits it back apart with ExtendedAuthToken.parse.
                String authToken = ExtendedAuthToken.build(serviceToken, accountInfo.getSecurity()).toPlain();
                String encryptedUserId = accountInfo.getEncryptedUserId();
                MiAccountManager manager = MiAccountManager.get(mContext);
                // Cached under the service id, so later token reads for that service can find it.
                manager.setAuthToken(account, realServiceId, authToken);
                AuthenticatorUtil.saveSlhPhInAM(manager, account, accountInfo);
                mPassTokenUpdateUtil.updateIfNeeded(manager, account, accountInfo);
                // An empty encrypted user id leaves any previously stored value in place, while
                // the result bundle below still carries the new value.
                if (!TextUtils.isEmpty(encryptedUserId)) {
                    manager.setUserData(account, "encrypted_user_id", encryptedUserId);
                }
                resBundle.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
                resBundle.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.xiaomi");
                resBundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                resBundle.putString("encrypted_user_id", encryptedUserId);
            }
        } catch (IOException e) {
            AccountLog.w(TAG, "io exception when getting service token", e);
            resBundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
            resBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "io exception");
        } catch (IllegalDeviceException e) {
            AccountLog.w(TAG, "get device id failed when getting service token", e);
            resBundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
            resBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "illegal device exception");
        } catch (InvalidResponseException e) {
            AccountLog.w(TAG, "invalid response received when getting service token", e);
            resBundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            resBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid response from server");
        } catch (InvalidCredentialException e) {
            AccountLog.w(TAG, "invalid credential, passToken is invalid", e);
            MiAccountManager am = MiAccountManager.get(mContext);
            // A rejected passToken is cleared before a login intent, carrying the server's captcha
            // URL if any, is returned.
            am.clearPassword(account);
            String captchaUrl = e.getCaptchaUrl();
            fillQuickLoginIntent(resBundle, response, realServiceId, captchaUrl, null, null, false, null,
                    needRetryOnAccountAuthenticatorResponse(authTokenType, options));
        } catch (AccessDeniedException e) {
            AccountLog.w(TAG, "access denied", e);
            resBundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            resBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "access denied");
        } catch (AuthenticationFailureException e) {
            AccountLog.w(TAG, "auth failure", e);
            resBundle.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            resBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "auth failure");
        } catch (InvalidUserNameException e) {
            // For an unknown user the bundle is returned with no result or error keys.
            AccountLog.e(TAG, "no such a user", e);
        } catch (NeedNotificationException e) {
            AccountLog.w(TAG, "need notification ", e);
            Intent intent = AuthenticatorUtil.getNotificationIntent(mContext,
                    e.getNotificationUrl(), realServiceId, true, response);
            resBundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return resBundle;
    }

    protected Bundle recheckAuthTokenResult(Bundle resBundle) {
        // The fetched result is discarded entirely and replaced by a bare false result.
        if (!checkAccountAvailable()) {
            resBundle = new Bundle();
            resBundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        }
        return resBundle;
    }

    boolean checkAccountAvailable() {
        return AccountHelper.checkAccountAvailable(mContext);
    }

    /**
     * 仅在 WebSSO 过程中使用：第一次调用时返回 true，并在 options 中标记已重试，之后返回 false。
     */
    private boolean needRetryOnAccountAuthenticatorResponse(String authTokenType, Bundle options) {
        // Suppose the first call uses a web SSO type without the flag: the flag defaults to true,
        // is set to false in options, and true is returned. A later call with the same options
        // then returns false. Other token types always return false and leave options untouched.
        boolean needReentry = AccountHelper.isWebSsoAuthTokenType(authTokenType) && options.getBoolean(SELF_RETRY_SYSTEM, true);
        if (needReentry) {
            options.putBoolean(SELF_RETRY_SYSTEM, false);
        }
        return needReentry;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) throws NetworkErrorException {
        // Throwing here means credential updates through AccountManager always fail for this
        // account type.
        throw new UnsupportedOperationException("updateCredentials not supported");
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
            String[] features) throws NetworkErrorException {
        return null;
    }

    /**
     * 在账号管理中删除小米账号时会调用该方法，方法需要返回是否允许账号删除，默认返回为 true，在获取到业务方实现接口后，使用业务方实现。
     */
    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        Bundle result = new Bundle();
        // The external interface, when registered, is consulted on every removal request;
        // otherwise the superclass default decides.
        if (PassportExternal.getPassportInterface() != null) {
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                    PassportExternal.getPassportInterface().onGetRemoveAccountAllowed(account));
        } else {
            result = super.getAccountRemovalAllowed(response, account);
        }
        return result;
    }

    private void fillQuickLoginIntent(Bundle resBundle, AccountAuthenticatorResponse response,
                                      String realServiceId, String captchaUrl, String step1Token, MetaLoginData metaLoginDataStep2,
                                      boolean verifyOnly, String title, boolean needRetryOnResponseResult) {
        // All login-intent paths in this class go through here, so the intent always lands under
        // KEY_INTENT in the given bundle.
        Intent intent = AuthenticatorUtil.newQuickLoginIntent(mContext, realServiceId, captchaUrl,
                step1Token, metaLoginDataStep2, verifyOnly, title, needRetryOnResponseResult, response);
        resBundle.putParcelable(AccountManager.KEY_INTENT, intent);
    }
}
