/*
 * Fetches the app whitelist from the account server for the signed-in account and parses the JSON
 * reply into an AppWhiteListResponse, through one lazily built shared instance. fetch gets a
 * service token from MiAccountManager and sends it with a user id as cookies on a GET request. If
 * the server rejects the token, fetch invalidates it and tries once more. It returns null when
 * there is no account, when there is no usable token, or when both attempts fail authentication.
 * It wraps other request or I/O errors in FetchException.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;

import com.google.gson.Gson;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.PassportRequestArguments;
import com.xiaomi.accountsdk.request.PassportRequestException;
import com.xiaomi.accountsdk.request.PassportSimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.appwhitelist.AppWhiteListOnlineFetcher;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListResponse;
import com.xiaomi.passport.utils.AccountHelper;

import java.io.IOException;

public class AppWhiteListOnlineFetcherImpl implements AppWhiteListOnlineFetcher {

    private static final String TAG = AppWhiteListOnlineFetcherImpl.class.getSimpleName();

    private static final String SID = "passportapi";

    private static final String URL = "https://account.example/appConf/getWhiteList";

    private static final String ACCOUNT_TYPE = "com.xiaomi";

    /**
     * The JVM initializes Holder only when this method first reads INSTANCE, so the instance is
     * created lazily, and class initialization runs that creation once even with concurrent
     * callers.
     */
    public static AppWhiteListOnlineFetcherImpl getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final AppWhiteListOnlineFetcherImpl INSTANCE = new AppWhiteListOnlineFetcherImpl();
    }

    private AppWhiteListOnlineFetcherImpl() {

    }

    @Override
    public AppWhiteListResponse fetch() throws FetchException {
        final MiAccountManager am = getAM();
        final Account account = getXiaomiAccount();
        if (null != account) {
            // At most two attempts are made: the first may use a cached token, and a rejected
            // token is invalidated below so the second getAuthToken call can return a new one;
            // after a second rejection the loop ends and null is returned.
            for (int i = 0; i < 2; i++) {
                final String authToken = getAuthToken(am, account);
                // getAuthToken returns null when the manager call is cancelled or fails; a failed
                // parse or a token lacking its service token or security part ends the attempts
                // with a null result rather than an exception.
                final ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);
                if (extendedAuthToken == null) {
                    break;
                }
                final String serviceToken = extendedAuthToken.authToken;
                final String security = extendedAuthToken.security;
                if (serviceToken == null || security == null) {
                    break;
                }
                EasyMap<String, String> cookies = new EasyMap<>();
                cookies.easyPut("serviceToken", serviceToken);
                // The encrypted user id stored as account user data is preferred; only when it is
                // absent is the plain account name sent as userId.
                String cUserId = getCUserId(am, account);
                if (cUserId != null) {
                    cookies.easyPut("cUserId", cUserId);
                } else {
                    cookies.easyPut("userId", account.name);
                }
                try {
                    PassportRequestArguments arg = new PassportRequestArguments();
                    arg.setUrl(URL);
                    arg.putAllCookies(cookies);
                    SimpleRequest.StringContent content =
                            new PassportSimpleRequest.GetAsString(arg).execute();
                    // The server's safe prefix is stripped from the body before Gson parses it
                    // into the response type.
                    String body = XMPassport.removeSafePrefixAndGetRealBody(content);
                    return new Gson().fromJson(body, AppWhiteListResponse.class);
                } catch (PassportRequestException e) {
                    // Only an authentication failure leads to another attempt; any other request
                    // failure, like an IOException, aborts at once as a FetchException.
                    if (e.getCause() instanceof AuthenticationFailureException) {
                        invalidateAuthToken(am, authToken);
                    } else {
                        throw new FetchException(e);
                    }
                } catch (IOException e) {
                    throw new FetchException(e);
                }
            }
        }
        return null;
    }

    @Override
    public boolean impossibleToFetch() {
        return getXiaomiAccount() == null;
    }

    private Context getContext() {
        return XMPassportSettings.getApplicationContext();
    }

    private Account getXiaomiAccount() {
        return AccountHelper.getXiaomiAccount(getContext());
    }

    private MiAccountManager getAM() {
        return MiAccountManager.get(getContext());
    }

    private String getAuthToken(MiAccountManager am, Account account) {
        String authToken = null;
        try {
            // Waits for the token bundle and reads its authtoken entry; all three failure types
            // are logged and turn into a null return.
            authToken = am.getAuthToken(account, SID, null, true, null, null)
                    .getResult().getString("authtoken");
        } catch (OperationCanceledException e) {
            AccountLog.e(TAG, "getAuthToken", e);
        } catch (AuthenticatorException e) {
            AccountLog.e(TAG, "getAuthToken", e);
        } catch (IOException e) {
            AccountLog.e(TAG, "getAuthToken", e);
        }
        return authToken;
    }

    private void invalidateAuthToken(MiAccountManager am, String authToken) {
        // Drops the rejected token from the account manager's cache for this account type, so the
        // retry in fetch does not receive the same cached token.
        am.invalidateAuthToken(ACCOUNT_TYPE, authToken);
    }

    private String getCUserId(MiAccountManager am, Account account) {
        return am.getUserData(account, "encrypted_user_id");
    }

}
