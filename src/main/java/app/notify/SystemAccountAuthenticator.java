/*
 * Implements the Android account authenticator for one account type. Screens and lifecycle hooks
 * come from a static AuthenticatorDelegate installed through setCustomAuthenticator; addAccount,
 * confirmCredentials and getAuthToken all call it, so it must be set first. getAuthToken merges
 * concurrent requests that share a calling package and token type. It runs getAuthTokenBundle once
 * on a shared five-thread pool and hands the one result to every waiting response.
 * getAuthTokenBundle trades the stored pass token for a service or web-login token, saves what the
 * server returns, and maps each failure to an AccountManager error code or a re-login or
 * notification intent.
 */
package app.notify;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.account.provider.AccountDataProvider;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.DeviceIdHelper;

import common.Logger;
import util.PackageNameResolver;

import account.cloud.NetworkPolicyNotifier;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import message.AuthMessages;
import removal.AccountRemovalPolicy;
import request.AccountRequest;
import store.AccountInfoStore;

import account.error.ApiException;
import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.ServerResponseException;
import account.error.UserNotFoundException;
import account.error.VerificationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemAccountAuthenticator extends AbstractAccountAuthenticator {
    private static final String TAG = "SystemAccountAuthentica";
    // Responses waiting for a token of the same type for the same calling package share one request.
    private final Map<String, List<AccountAuthenticatorResponse>> pendingRequests = new HashMap<String, List<AccountAuthenticatorResponse>>();
    /**
     * Static, so every instance shares it. At most five confirm or token jobs run at once and
     * further ones queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);
    private Context context;
    /**
     * Static, so a call to setCustomAuthenticator replaces the delegate for every instance at
     * once.
     */
    private static AuthenticatorDelegate delegate;

    /**
     * Hooks the host supplies: start and finish callbacks around each operation, factories for the
     * intents that drive UI flows, request customisation, and recovery from a rejected pass token.
     */
    public interface AuthenticatorDelegate {
        /**
         * Chooses the flow createActionIntent builds. CONFIRM comes from confirmCredentials;
         * PASS_TOKEN_INVALID is used when the pass token is missing or rejected by the server.
         */
        enum Action {
            CONFIRM,
            PASS_TOKEN_INVALID
        }

        /**
         * Runs before the service id and web SSO URL are set on the builder, so values the
         * delegate puts in those two fields are overwritten.
         */
        void prepareTokenRequest(AccountRequest.Builder request, Account account);

        void onAddAccountStarted(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options);

        void onAddAccountFinished(
                AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options);

        void onConfirmCredentialsStarted(
                AccountAuthenticatorResponse response, Account account, Bundle options);

        void onConfirmCredentialsFinished(
                AccountAuthenticatorResponse response, Account account, Bundle options);

        void onGetAuthTokenStarted(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options);

        void onGetAuthTokenFinished(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options);

        /**
         * Called by addAccount only when no current account exists. It gets the result bundle and
         * may write into it; a null intent leaves KEY_INTENT out.
         */
        Intent createAddAccountIntent(Bundle result, String service, Bundle options, AccountAuthenticatorResponse response);

        /**
         * May return null. getAuthTokenBundle then just omits KEY_INTENT, while
         * buildConfirmCredentialsResult throws UnsupportedOperationException.
         */
        Intent createActionIntent(final Action action, final AccountAuthenticatorResponse response,
                                  boolean float_by_web_sign, Account account, String service,
                                  Bundle options);

        /**
         * Used for ServerResponseException on non-web-SSO token requests. The original response is
         * passed so the notification flow can answer it later.
         */
        Intent createNotificationIntent(String serviceId, String description, Bundle options,
                                        Parcelable AccountAuthenticatorResponseToRetryResponse);

        /**
         * Called only when the server rejected the pass token and the stored token has not changed
         * since it was sent. True allows one retry. It receives the result bundle and may put an
         * auth-failed message there, which is then kept.
         */
        boolean tryRecover(Bundle result, Account account);
    }

    public SystemAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Runs on the IOException paths of both password login and token fetch.
     */
    private void clearSession() {
        NetworkPolicyNotifier.checkAndNotify(context);
    }

    /**
     * Works in two modes. If options carry KEY_PASSWORD, it logs in synchronously and reports
     * booleanResult (the value of AccountManager.KEY_BOOLEAN_RESULT) plus any captcha_url.
     * Otherwise it returns a CONFIRM intent from the delegate. A null intent throws
     * UnsupportedOperationException, which confirmCredentials converts into an error bundle.
     */
    private Bundle buildConfirmCredentialsResult(AccountAuthenticatorResponse response,
                                                 Account account, Bundle options) {
        Logger.info(TAG, "confirmCredentials: "
                + ((options != null) ? options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME)
                : "android"));

        Bundle result = new Bundle();
        // Defaults to false when options are null or lack the key. It is passed to the login call
        // or echoed back with the intent.
        boolean return_sts_url = (options == null) ? false : options.getBoolean("return_sts_url",
                false);
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            String userId = account.name;
            String password = options.getString(AccountManager.KEY_PASSWORD);
            String captchaCode = options.getString("captcha_code");
            String captchaIck = options.getString("captcha_ick");
            PasswordLoginParams passwordLoginParams = new PasswordLoginParams.Builder()
                    .setUserId(userId)
                    .setPassword(password)
                    .setReturnStsUrl(return_sts_url)
                    .setCaptchaCode(captchaCode)
                    .setCaptchaIck(captchaIck)
                    .build();
            AccountInfo accountInfo = null;

            String captchaUrl = null;

            // Only IOException adds an error code. Every other failure just leaves accountInfo
            // null, so booleanResult comes out false.
            try {
                accountInfo = DeviceIdHelper.loginWithPassword(passwordLoginParams);
            }
            catch (IOException e) {
                clearSession();

                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "io exception");
            } catch (DeviceIdException e) {
                e.printStackTrace();
            } catch (InvalidResponseException e) {
                e.printStackTrace();
            } catch (AuthException e) {
                // The captcha URL from AuthException or CaptchaException is returned to the
                // caller; for other outcomes captcha_url stays null.
                captchaUrl = e.getCaptchaUrl();
                e.printStackTrace();
            } catch (AccessDeniedException e) {
                e.printStackTrace();
            } catch (AuthFailedException e) {
                e.printStackTrace();
            } catch (VerificationException e) {
                // VerificationException is reported as success: a placeholder AccountInfo holding
                // only the user id makes booleanResult true.
                accountInfo = new AccountInfo.Builder()
                        .userId(userId)
                        .build();
            } catch (CaptchaException e) {
                captchaUrl = e.getCaptchaUrl();
                e.printStackTrace();
            } catch (UserNotFoundException e) {
                e.printStackTrace();
            } catch (ServerResponseException e) {
                e.printStackTrace();
            }

            // The account name and type are returned whether or not the login succeeded.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, userId);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putBoolean("booleanResult", accountInfo != null);
            result.putString("captcha_url", captchaUrl);
        } else {
            // Without a password in options, the stored password decides whether verify_only is
            // forced to false.
            String pass = AccountManagerHelper.getInstance(context).getPassword(account);
            // Worked cases: options null and no stored password gives a new Bundle with
            // verify_only=false. Options without the key default to true, so it is set false when
            // nothing is stored. A caller's own Bundle is changed in place.
            if ((options == null || options.getBoolean(
                    "verify_only", true)
            ) && TextUtils.isEmpty(pass)) {
                Bundle confirmCredentialsOptions = options;
                if (confirmCredentialsOptions == null) {
                    confirmCredentialsOptions = new Bundle();
                }
                confirmCredentialsOptions.putBoolean(
                        "verify_only", false);
                options = confirmCredentialsOptions;
            }

            result.putBoolean("return_sts_url", return_sts_url);
            // The service id is read from options under service_id, and is null when options are
            // null.
            Intent intent = delegate.createActionIntent(AuthenticatorDelegate.Action.CONFIRM,
                    response, false, account, options == null ? null : options.getString("service_id"),
                    options);
            if (intent == null) {
                throw new UnsupportedOperationException("confirmCredentials not supported");
            }
            result.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return result;
    }

    /**
     * retry counts recursive attempts. getAuthToken starts it at 0, and the AuthException path
     * recurses at most once.
     */
    private Bundle getAuthTokenBundle(AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options, int retry) {
        String packageName = PackageNameResolver.resolve(context, options, "android");
        // Web-login token types are logged as "websso" so the URL stays out of the log.
        Logger.info(TAG, String.format("getting AuthToken, type: %s, package name: %s", authTokenType.startsWith("weblogin:") ? "websso" : authTokenType, packageName));

        Bundle result = new Bundle();
        Account currentAccount = AccountManagerHelper.getInstance(context).getCurrentAccount();
        // Tokens are served only for the account AccountManagerHelper reports as current. Any
        // other account gets booleanResult false with no error code.
        if (currentAccount == null || !currentAccount.name.equals(account.name)) {
            result.putBoolean("booleanResult", false);
            return result;
        }

        String webSsoUrl = null;
        // Three forms of authTokenType. Empty becomes "passportapi". "weblogin:" followed by a URL
        // uses that URL, and its sid query value is the service id (sid=abc gives "abc", no sid
        // gives null). Anything else is used as the service id directly.
        String serviceId = authTokenType;
        if (TextUtils.isEmpty(authTokenType)) {
            Logger.info(TAG, "getting auth token, but no service url contained, use micloud");
            serviceId = "passportapi";
        } else if (authTokenType.startsWith("weblogin:")) {
            webSsoUrl = authTokenType.substring("weblogin:".length());
            serviceId = Uri.parse(webSsoUrl).getQueryParameter("sid");

            // URLs that DeviceIdHelper.isTrustedUrl rejects end with ERROR_CODE_BAD_ARGUMENTS
            // before any pass token is read.
            if (!DeviceIdHelper.isTrustedUrl(webSsoUrl)) {
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "untrusted web sso url");
                return result;
            }
        }

        String oldPassToken = AccountManagerHelper.getInstance(context).getPassToken(account);
        // With no stored pass token there is no network call. The caller gets a re-login intent
        // flagged float=once, if the delegate supplies one, and the login-required message.
        if (TextUtils.isEmpty(oldPassToken)) {
            Logger.info(TAG, "passToken is null");

            Intent intent = delegate.createActionIntent(AuthenticatorDelegate.Action.PASS_TOKEN_INVALID,
                    response, true, account, serviceId, options);
            if (intent != null) {
                intent.putExtra("float", "once");
                result.putParcelable(AccountManager.KEY_INTENT, intent);
            }
            result.putString(AccountManager.KEY_AUTH_FAILED_MESSAGE, context.getString(AuthMessages.LOGIN_REQUIRED));
            return result;
        }
        boolean requestDeviceCheckedSecurity = options.getBoolean("requestDeviceCheckedSecurity", false);
        Logger.info(TAG, "getAuthTokenBundle>>>requestDeviceCheckedSecurity=" + requestDeviceCheckedSecurity);
        // The refresh outcome is only logged. The pass token is read again below, so a refreshed
        // token is the one sent.
        if (requestDeviceCheckedSecurity) {
            Bundle bundleRefreshTime = new Bundle();
            boolean refreshed = AccountDataProvider.tryRefreshTZSignPassToken(context, bundleRefreshTime, account, oldPassToken);
            Logger.info(TAG, "tryRefreshTZSignPassToken result=" + bundleRefreshTime + "  refreshed=" + refreshed);
        }

        // This value is also the one compared in the AuthException handler to tell a stale token
        // from one replaced meanwhile.
        String passToken = AccountManagerHelper.getInstance(context).getPassToken(account);

        AccountRequest.Builder accountRequest = new AccountRequest.Builder()
                .setAccountName(account.name).setPassToken(passToken)
                .setPackageName(packageName)
                .setRequireSecurityCheck(requestDeviceCheckedSecurity
                );

        try {
            delegate.prepareTokenRequest(accountRequest, account);

            AccountInfo accountInfo = null;

            // Web SSO branch: the service id is cleared and the user id and auth token go straight
            // back, with nothing stored locally.
            if (webSsoUrl != null) {
                accountRequest.setServiceId(null);
                accountRequest.setWebSsoUrl(webSsoUrl);

                accountInfo = DeviceIdHelper.getAccountInfo(context, accountRequest.build());
                result.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, accountInfo.getAuthToken());
                Logger.info(TAG, "web sso getAuthToken succeed");
                return result;
            }

            // Both fields are set explicitly so the request carries only one of service id and web
            // SSO URL.
            accountRequest.setServiceId(serviceId);
            accountRequest.setWebSsoUrl(null);

            accountInfo = DeviceIdHelper.getAccountInfo(context, accountRequest.build());

            // A service token is stored per service id, together with its security value and
            // encrypted user id, and only when it is non-empty.
            if (!TextUtils.isEmpty(accountInfo.serviceToken)) {
                AccountInfoStore.store(context, account, serviceId, accountInfo.security, accountInfo.encryptedUserId, accountInfo.serviceToken);
            }

            // If the server issued a pass token different from the one sent, the full account info
            // is saved. Otherwise the existing account is updated.
            if (!TextUtils.isEmpty(accountInfo.passToken) && !passToken.equals(accountInfo.passToken)) {
                AccountManagerHelper.getInstance(context).saveAccountInfo(accountInfo);
            } else {
                AccountManagerHelper.getInstance(context).updateAccountInfo(account, accountInfo);
            }

            // The entries of the converted bundle are merged into the result delivered to the
            // caller; a null conversion adds nothing.
            Bundle tokenBundle = DeviceIdHelper.toBundle(accountInfo, false);
            if (tokenBundle != null) {
                result.putAll(tokenBundle);
            }

            Logger.info(TAG, String.format("type: %s, package name: %s, getAuthToken succeed", authTokenType, packageName));
            return result;
        } catch (IOException e) {
            // A network failure reports ERROR_CODE_NETWORK_ERROR after clearSession.
            clearSession();
            Logger.error(TAG, "io exception when getting service token: " + serviceId, e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.toString());
        } catch (DeviceIdException e) {
            Logger.error(TAG, "get device id failed when getting service token: " + serviceId, e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_NETWORK_ERROR);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "illegal device exception");
        } catch (InvalidResponseException e) {
            Logger.error(TAG, "invalid response received when getting service token: " + serviceId, e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.toString());
        } catch (AuthException e) {
            Logger.error(TAG, "invalid credential, passToken is invalid: " + serviceId, e);

            if (TextUtils.equals(AccountManagerHelper.getInstance(context).getPassToken(account), passToken)) {
                // tryRecover is evaluated first, so it runs on every attempt. Trace: retry 0 with
                // recovery true recurses with retry 1; if that fails the same way, retry < 1 is
                // false and control falls through to the intent.
                if (delegate.tryRecover(result, account) && retry < 1) {
                    return getAuthTokenBundle(response, account, authTokenType, options, retry + 1);
                }

                // The captcha URL is written into the caller's options bundle so the re-login
                // intent built from it carries the value.
                options.putString("captcha_url", e.getCaptchaUrl());
                Intent intent = delegate.createActionIntent(AuthenticatorDelegate.Action.PASS_TOKEN_INVALID,
                        response, true, account, serviceId, options);
                if (intent != null) {
                    intent.putExtra("float", "once");
                    result.putParcelable(AccountManager.KEY_INTENT, intent);
                }
                // A message the delegate already put in the result during tryRecover is kept.
                if (!result.containsKey(AccountManager.KEY_AUTH_FAILED_MESSAGE)) {
                    result.putString(AccountManager.KEY_AUTH_FAILED_MESSAGE, context.getString(AuthMessages.LOGIN_REQUIRED));
                }
            } else {
                result.putBoolean("retry", true);
            }
            return result;
        } catch (ApiException e) {
            Logger.error(TAG, "package name denied: " + packageName, e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.toString());
        } catch (AccessDeniedException e) {
            Logger.error(TAG, "access denied: " + serviceId, e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.toString());
        } catch (AuthFailedException e) {
            Logger.error(TAG, "auth failure: " + serviceId, e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_INVALID_RESPONSE);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, e.toString());
        } catch (UserNotFoundException e) {
            Logger.error(TAG, "no such a user: " + serviceId, e);
        } catch (ServerResponseException e) {
            Logger.error(TAG, "need notification: " + serviceId, e);
            if (webSsoUrl != null) {
                Logger.info(TAG, "websso return notification url: " + serviceId);
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, e.getDescription());
                return result;
            }

            // The flag goes on a copy, so the caller's options are left unchanged.
            Bundle responseOptions = new Bundle(options);
            responseOptions.putBoolean("need_retry_on_authenticator_response_result", true);
            Intent intent = delegate.createNotificationIntent(serviceId, e.getDescription(), responseOptions, response);
            if (intent != null) {
                intent.putExtra("float", "once");
                result.putParcelable(AccountManager.KEY_INTENT, intent);
            }

            result.putString(AccountManager.KEY_AUTH_FAILED_MESSAGE, context.getString(AuthMessages.AUTH_FAILED));
        }
        return result;
    }

    public static void setCustomAuthenticator(AuthenticatorDelegate authenticator) {
        // The argument must be non-null, since its class name is logged before it is stored.
        Logger.info(TAG, "setCustomAuthenticator>>>" + authenticator.getClass().getName());
        delegate = authenticator;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, final String accountType, final String authTokenType, final String[] requiredFeatures, Bundle options) {
        // Runs synchronously between the delegate's start and finish hooks. Only one current
        // account is supported: if one exists, its name and type are returned with no intent.
        delegate.onAddAccountStarted(response, accountType, authTokenType, requiredFeatures, options);

        Logger.info(TAG, "addAccount: "
                + options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME, "android"));

        Account currentAccount = AccountManagerHelper.getInstance(context).getCurrentAccount();

        Bundle result = new Bundle();
        if (currentAccount != null) {
            Logger.info(TAG, "a acme account already exists");
            result.putString(AccountManager.KEY_ACCOUNT_NAME, currentAccount.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, currentAccount.type);
        } else {
            // An empty token type falls back to "passportapi", as getAuthTokenBundle does.
            String service = (TextUtils.isEmpty(authTokenType)) ? "passportapi" : authTokenType;
            Intent intent = delegate.createAddAccountIntent(result, service, options, response);
            if (intent != null) {
                result.putParcelable(AccountManager.KEY_INTENT, intent);
            }
        }

        // Called with the same result returned below, whichever branch filled it.
        AuthNotifier.showAuthFailedNotification(context, options, result);
        delegate.onAddAccountFinished(response, accountType, authTokenType, requiredFeatures, options);
        return result;
    }

    @Override
    public Bundle confirmCredentials(final AccountAuthenticatorResponse response, final Account account, final Bundle options) {
        // Work moves to the pool and null is returned, so AccountManager waits for
        // response.onResult. The order inside is start hook, build, notification, onResult, then
        // finish hook.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onConfirmCredentialsStarted(response, account, options);
                Bundle result;
                try {
                    result = buildConfirmCredentialsResult(response, account, options);
                } catch (UnsupportedOperationException e) {
                    // Answered as the system answers an authenticator that throws it.
                    result = new Bundle();
                    result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
                    result.putString(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
                }

                AuthNotifier.showAuthFailedNotification(context, options, result);
                response.onResult(result);
                delegate.onConfirmCredentialsFinished(response, account, options);
            }
        });

        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) {
        Bundle result = new Bundle();
        // The decision comes entirely from AccountRemovalPolicy, returned under the standard
        // boolean-result key.
        result.putBoolean("booleanResult", AccountRemovalPolicy.isRemovalAllowed(context, account));
        return result;
    }

    @Override
    public Bundle getAuthToken(final AccountAuthenticatorResponse response, final Account account, final String authTokenType, final Bundle options) {
        String packageName = PackageNameResolver.resolve(context, options, "android");
        // For example, two calls for package "com.example.app" and type "passportapi" both map to
        // "com.example.app\npassportapi". The second joins the first's list instead of starting
        // another request.
        final String requestKey = packageName + "\n" + authTokenType;

        // Checking and inserting under one lock means only the first caller for a key schedules a
        // job; later ones return null and wait.
        synchronized (pendingRequests) {
            if (pendingRequests.containsKey(requestKey)) {
                Logger.info(TAG, String.format("Waiting to get AuthToken, type: %s, package name: %s", authTokenType, packageName));
                pendingRequests.get(requestKey).add(response);
                return null;
            } else {
                Logger.info(TAG, String.format("request AuthToken now, type: %s, package name: %s", authTokenType, packageName));
                List<AccountAuthenticatorResponse> responses = new ArrayList<AccountAuthenticatorResponse>();
                responses.add(response);
                pendingRequests.put(requestKey, responses);
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle result;
                try {
                    delegate.onGetAuthTokenStarted(response, account, authTokenType, options);
                    // The first caller's response and options drive the request, and its result
                    // goes to all callers merged under this key.
                    result = getAuthTokenBundle(response, account, authTokenType, options, 0);

                    AuthNotifier.showAuthFailedNotification(context, options, result);
                } catch (RuntimeException e) {
                    // Every waiting request still gets an answer, and the next one starts afresh.
                    Logger.error(TAG, "getAuthToken failed", e);
                    result = new Bundle();
                    result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_REMOTE_EXCEPTION);
                    result.putString(AccountManager.KEY_ERROR_MESSAGE, String.valueOf(e));
                }
                List<AccountAuthenticatorResponse> waitingResponses = null;
                // Removing the list under the lock closes the merge window. Callers added before
                // this get this result, and later ones start a new job.
                synchronized (pendingRequests) {
                    waitingResponses = pendingRequests.remove(requestKey);
                }
                Logger.info(TAG, "get AuthToken done, waitingResponses size: " + waitingResponses.size());
                for (AccountAuthenticatorResponse waitingResponse : waitingResponses) {
                    // Every waiting response receives the same Bundle instance.
                    waitingResponse.onResult(result);
                }
                // The finish hook fires once, with the first caller's arguments only.
                delegate.onGetAuthTokenFinished(response, account, authTokenType, options);
            }
        });

        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        // Not supported: the exception propagates directly to whoever invoked the authenticator.
        throw new UnsupportedOperationException("updateCredentials not supported");
    }
}
