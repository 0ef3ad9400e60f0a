package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse;
import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;
import java.util.Set;

import account.error.InvitedMemberException;
import app.invite.Inviter;
import app.invite.InviterRegistry;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import invite.InviteChannel;
import login.callback.InvitedMemberCallback;
import request.AccountRequest;

/**
 * The Xiaomi account as Android's AccountManager keeps it (type {@link #ACCOUNT_TYPE}): the account is
 * named by the user id, its password holds the passToken (with the pSecurity after a comma when there is
 * one), each service's token is the auth token of that service id ("serviceToken,security"), and the
 * rest is user data. {@code get} and {@code getInstance} give the same helper, as do {@code getAccount},
 * {@code getCurrentAccount} and {@code getXiaomiAccount} the same account: the callers use all of them.
 */
public class AccountManagerHelper {
    public static final String ACCOUNT_TYPE = "com.xiaomi";
    public static final String USER_DATA_ENCRYPTED_USER_ID = "encrypted_user_id";
    public static final String USER_DATA_HAS_PASSWORD = "has_password";
    private static final String ACTION_LOGIN = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";
    private static final String ACTION_PASSPORT_WEBVIEW = "com.xiaomi.account.action.PASSPORT_JSB_WEBVIEW";
    private static final String QUICK_LOGIN_ACTIVITY = "com.xiaomi.account.ui.QuickLoginActivity";
    private static final String ACTION_QUICK_LOGIN = "com.xiaomi.account.action.QUICK_LOGIN";
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String DEFAULT_SERVICE_ID = "passportapi";
    private static final String KEY_URL = "url";
    private static final String SLH_SUFFIX = "_slh";
    private static final String PH_SUFFIX = "_ph";
    private static final String CREATE_INVITATION_URL = "https://family.account.example/family/createInvitation";

    private static volatile AccountManagerHelper sInstance;
    private static volatile boolean sUseSystemAccount = true;

    private final Context context;
    private final AccountManager accountManager;

    private AccountManagerHelper(Context context) {
        this.context = context;
        this.accountManager = AccountManager.get(context);
    }

    /** One helper for the application (a new application, as each test has, gets its own). */
    public static AccountManagerHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AccountManagerHelper helper = sInstance;
        if (helper == null || helper.context != appContext) {
            synchronized (AccountManagerHelper.class) {
                helper = sInstance;
                if (helper == null || helper.context != appContext) {
                    helper = new AccountManagerHelper(appContext);
                    sInstance = helper;
                }
            }
        }
        return helper;
    }

    public static AccountManagerHelper get(Context context) {
        return getInstance(context);
    }

    /**
     * Called by the application and by the providers that may start before it: binds the helper to the
     * application context and records whether the system account is used.
     */
    public static void initialize(Context context, boolean useSystemAccount) {
        sUseSystemAccount = useSystemAccount;
        getInstance(context);
    }

    public static boolean isUseSystemAccount() {
        return sUseSystemAccount;
    }

    /**
     * Whether the device id must be made anew whatever is stored. Nothing in the app asks for that, so
     * the stored device id is kept.
     */
    public static boolean isNeedResetDeviceId(Context context) {
        return false;
    }

    public Account getXiaomiAccount() {
        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public Account getAccount() {
        return getXiaomiAccount();
    }

    public Account getCurrentAccount() {
        return getXiaomiAccount();
    }

    /** The user data the server gave the account at its sign-in (its encrypted user id); null when none. */
    public String getUserData(Account account) {
        return getUserData(account, USER_DATA_ENCRYPTED_USER_ID);
    }

    public String getUserData(Account account, String key) {
        return account == null ? null : accountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        if (account != null) {
            accountManager.setUserData(account, key, value);
        }
    }

    public String getPassword(Account account) {
        return account == null ? null : accountManager.getPassword(account);
    }

    /** The passToken part of the stored password. */
    public String getPassToken(Account account) {
        String password = getPassword(account);
        ExtendedAuthToken token = ExtendedAuthToken.parse(password);
        return token != null ? token.authToken : password;
    }

    public void clearPassword(Account account) {
        if (account != null) {
            accountManager.clearPassword(account);
        }
    }

    /**
     * Adds the account of info.userId, or updates it when it is there, with its passToken, data and the
     * service token info carries.
     */
    public void saveAccountInfo(AccountInfo info) {
        Account account = new Account(info.userId, ACCOUNT_TYPE);
        Account existing = getXiaomiAccount();
        if (existing == null || !existing.name.equals(info.userId)) {
            accountManager.addAccountExplicitly(account, toPassword(info), null);
        }
        updateAccountInfo(account, info);
    }

    /** Writes what info carries into an existing account; what it lacks stays as stored. */
    public void updateAccountInfo(Account account, AccountInfo info) {
        if (account == null || info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.passToken)) {
            accountManager.setPassword(account, toPassword(info));
        }
        if (!TextUtils.isEmpty(info.encryptedUserId)) {
            accountManager.setUserData(account, USER_DATA_ENCRYPTED_USER_ID, info.encryptedUserId);
        }
        if (info.hasPwd) {
            accountManager.setUserData(account, USER_DATA_HAS_PASSWORD, String.valueOf(true));
        }
        if (!TextUtils.isEmpty(info.serviceId) && !TextUtils.isEmpty(info.serviceToken)) {
            accountManager.setAuthToken(account, info.serviceId,
                    ExtendedAuthToken.build(info.serviceToken, info.security).toPlain());
        }
    }

    private static String toPassword(AccountInfo info) {
        if (TextUtils.isEmpty(info.passToken) || TextUtils.isEmpty(info.pSecurity)) {
            return info.passToken;
        }
        return ExtendedAuthToken.build(info.passToken, info.pSecurity).toPlain();
    }

    /** The service's stored token, without asking anyone for a new one; null when none is stored. */
    public ServiceTokenResult peekServiceToken(Account account, String sid, Bundle options) {
        if (account == null) {
            return null;
        }
        ExtendedAuthToken token = ExtendedAuthToken.parse(accountManager.peekAuthToken(account, sid));
        if (token == null) {
            return null;
        }
        return toResult(account, sid, token).peeked(true).build();
    }

    /**
     * The service's token: the stored one, else the one the account's authenticator fetches with the
     * passToken. Runs in the background; the future's get() waits for it.
     */
    public ServiceTokenFuture getServiceToken(final Account account, final String sid, final Bundle options) {
        ServiceTokenFuture future = new ServiceTokenFuture(sid, () -> fetchServiceToken(account, sid, options));
        ExecutorUtil.getExecutor().execute(future);
        return future;
    }

    private ServiceTokenResult fetchServiceToken(Account account, String sid, Bundle options) {
        if (account == null) {
            return new ServiceTokenResult.Builder(sid).errorCode(ServiceTokenResult.ErrorCode.ERROR_NO_ACCOUNT).build();
        }
        ServiceTokenResult peeked = peekServiceToken(account, sid, options);
        if (peeked != null) {
            return peeked;
        }
        ServiceTokenResult.Builder builder = new ServiceTokenResult.Builder(sid);
        try {
            Bundle result = accountManager.getAuthToken(account, sid, options == null ? new Bundle() : options,
                    false, null, null).getResult();
            String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            ExtendedAuthToken token = ExtendedAuthToken.parse(authToken);
            if (token != null) {
                return toResult(account, sid, token).build();
            }
            if (result.containsKey(AccountManager.KEY_INTENT)) {
                return builder.errorCode(ServiceTokenResult.ErrorCode.ERROR_USER_INTERACTION_NEEDED)
                        .intent(result.getParcelable(AccountManager.KEY_INTENT))
                        .errorMessage(result.getString(AccountManager.KEY_AUTH_FAILED_MESSAGE)).build();
            }
            int code = result.getInt(AccountManager.KEY_ERROR_CODE);
            return builder.errorCode(code == AccountManager.ERROR_CODE_NETWORK_ERROR
                            ? ServiceTokenResult.ErrorCode.ERROR_IOERROR : ServiceTokenResult.ErrorCode.ERROR_AUTHENTICATOR_ERROR)
                    .errorMessage(result.getString(AccountManager.KEY_ERROR_MESSAGE, "no auth token")).build();
        } catch (OperationCanceledException e) {
            return builder.errorCode(ServiceTokenResult.ErrorCode.ERROR_CANCELLED).errorMessage(e.toString()).build();
        } catch (IOException e) {
            return builder.errorCode(ServiceTokenResult.ErrorCode.ERROR_IOERROR).errorMessage(e.toString()).build();
        } catch (AuthenticatorException e) {
            return builder.errorCode(ServiceTokenResult.ErrorCode.ERROR_AUTHENTICATOR_ERROR).errorMessage(e.toString()).build();
        }
    }

    private ServiceTokenResult.Builder toResult(Account account, String sid, ExtendedAuthToken token) {
        return new ServiceTokenResult.Builder(sid).serviceToken(token.authToken).security(token.security)
                .userId(account.name).cUserId(getUserData(account, USER_DATA_ENCRYPTED_USER_ID))
                .slh(getUserData(account, sid + SLH_SUFFIX)).ph(getUserData(account, sid + PH_SUFFIX));
    }

    /**
     * Drops the service's stored token, so the next getServiceToken fetches a new one. A null result (a peek
     * that found no token) has nothing to drop.
     */
    public ServiceTokenFuture invalidateServiceToken(final ServiceTokenResult tokenResult) {
        final String sid = tokenResult == null ? null : tokenResult.sid;
        ServiceTokenFuture future = new ServiceTokenFuture(sid, () -> {
            if (tokenResult != null && !TextUtils.isEmpty(tokenResult.serviceToken)) {
                accountManager.invalidateAuthToken(ACCOUNT_TYPE,
                        ExtendedAuthToken.build(tokenResult.serviceToken, tokenResult.security).toPlain());
            }
            return new ServiceTokenResult.Builder(sid).build();
        });
        ExecutorUtil.getExecutor().execute(future);
        return future;
    }

    /** Removes the Xiaomi account; the result's bundle says under "booleanResult" whether it went. */
    public AccountResult removeAccount(Bundle options, final AccountCallback callback, Handler handler) {
        AccountManagerCallback<Bundle> managerCallback = callback == null ? null
                : future -> callback.run(new AccountResult(future));
        AccountManagerFuture<Bundle> future = accountManager.removeAccount(getXiaomiAccount(), null,
                managerCallback, handler);
        return new AccountResult(future);
    }

    public AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.confirmCredentials(account, options, null, callback, handler);
    }

    public void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler,
            boolean updateImmediately) {
        accountManager.addOnAccountsUpdatedListener(listener, handler, updateImmediately);
    }

    public void removeOnAccountsUpdatedListener(OnAccountsUpdateListener listener) {
        accountManager.removeOnAccountsUpdatedListener(listener);
    }

    /**
     * Whether the account server still accepts the stored passToken for serviceId (an empty or web
     * sign-in token type counts as the account's own service); asks the server, so not on the main thread.
     */
    public boolean canQuickLogin(Account account, String authTokenType) {
        String serviceId = TextUtils.isEmpty(authTokenType) || authTokenType.startsWith("weblogin:")
                ? DEFAULT_SERVICE_ID : authTokenType;
        return signInWithPassToken(account, serviceId) != null;
    }

    /**
     * Whether the user has set a password, as the account server says when it is asked with the stored
     * passToken; false when it can't be asked. Not on the main thread.
     */
    public boolean hasPassword(Account account, Bundle options) {
        AccountInfo info = signInWithPassToken(account, DEFAULT_SERVICE_ID);
        return info != null && info.hasPwd;
    }

    private AccountInfo signInWithPassToken(Account account, String serviceId) {
        String passToken = getPassToken(account);
        if (account == null || TextUtils.isEmpty(passToken)) {
            return null;
        }
        try {
            return DeviceIdHelper.getAccountInfo(context, new AccountRequest.Builder().setAccountName(account.name)
                    .setPassToken(passToken).setServiceId(serviceId).build());
        } catch (Exception e) {
            return null;
        }
    }

    /** The sign-in page, answering response (if any) when it is done. */
    public Intent createAddAccountIntent(String serviceId, Bundle loginOptions, AccountAuthenticatorResponse response) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
        if (loginOptions != null) {
            intent.putExtras(loginOptions);
        }
        intent.putExtra(KEY_SERVICE_ID, serviceId);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    /**
     * The page that signs the current account in again with its password or fingerprint; with an action and
     * package, as a logout pre-page must have them.
     */
    public Intent createQuickLoginIntent(Bundle options, AccountAuthenticatorResponse response) {
        Intent intent = new Intent(ACTION_QUICK_LOGIN).setPackage(context.getPackageName())
                .setClassName(context, QUICK_LOGIN_ACTIVITY);
        if (options != null) {
            intent.putExtras(options);
        }
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    /** The quick-login page asking only to confirm the current account's password. */
    public Intent newPasswordVerifyIntent(Bundle options, AccountAuthenticatorResponse response) {
        Bundle verify = options == null ? new Bundle() : new Bundle(options);
        verify.putBoolean("verify_only", true);
        return createQuickLoginIntent(verify, response);
    }

    /**
     * The web page at url, where the server asks the user to confirm the step it named (sign-in from a
     * new device, changing a bound phone...), for the service serviceId.
     */
    public Intent newNotificationIntent(String serviceId, String url, Bundle options, Parcelable response) {
        Intent intent = new Intent(ACTION_PASSPORT_WEBVIEW).setPackage(context.getPackageName());
        if (options != null) {
            intent.putExtras(options);
        }
        intent.putExtra(KEY_SERVICE_ID, serviceId);
        intent.putExtra(KEY_URL, url);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        return intent;
    }

    /** Lets {@code inviter} send the family invitations of {@code channel}. */
    public void registerChannel(InviteChannel channel, Inviter inviter) {
        InviterRegistry.getInstance(context).register(channel, inviter);
    }

    /** The invite channels that can be used on this device. */
    public Set getInviteChannels() {
        return InviterRegistry.getInstance(context).getAvailableChannels();
    }

    /**
     * Invites a family member through {@code channel}: the invitation comes from the invitation
     * service at {@code apiUrl} and is shown on, or sent with, the page {@code url}.
     */
    public void inviteMember(String apiUrl, String url, InviteChannel channel, InvitedMemberCallback callback) {
        Inviter inviter = InviterRegistry.getInstance(context).getInviter(channel);
        if (inviter == null || !inviter.isAvailable()) {
            callback.onFailure(new InvitedMemberException(InvitedMemberResult.InviteError.NOT_SUPPORT));
            return;
        }
        inviter.invite(apiUrl, url, callback);
    }

    /** Invites a family member through {@code channel} with an invitation from the family service. */
    public void inviteMember(InviteChannel channel, InvitedMemberCallback callback) {
        inviteMember(CREATE_INVITATION_URL, null, channel, callback);
    }

    /**
     * Hands the result of an add-account or confirm flow back to the caller that asked: an
     * AccountManager caller (AccountAuthenticatorResponse) or a local-feature caller (LocalFeaturesManagerResponse).
     */
    public void setAuthenticatorResult(Parcelable response, Bundle result) {
        if (response instanceof LocalFeaturesManagerResponse) {
            if (result != null) {
                ((LocalFeaturesManagerResponse) response).reportResult(result);
            } else {
                ((LocalFeaturesManagerResponse) response).reportError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        } else if (response instanceof AccountAuthenticatorResponse) {
            if (result != null) {
                ((AccountAuthenticatorResponse) response).onResult(result);
            } else {
                ((AccountAuthenticatorResponse) response).onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
        }
    }
}
