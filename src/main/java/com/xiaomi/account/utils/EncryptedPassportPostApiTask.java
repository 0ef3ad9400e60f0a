/*
 * Base for posting an encrypted request to a passport API using the device's Xiaomi account.
 * Subclasses supply the service id, URL, form parameters and how to turn the response's "data"
 * field into a string. execute() gets an auth token for the service id and splits it into a
 * service token and security key. It then posts with cookies signed and coded by an AESCoder keyed
 * on that security key. On an authentication failure it invalidates the token and tries once more.
 * It returns null when the token is missing or unparseable, when no content comes back, or when
 * both attempts fail authentication.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequest;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.accountsdk.utils.ObjectUtils;

import java.io.IOException;

import miui.accounts.ExtraAccountManager;

import org.json.JSONException;

public abstract class EncryptedPassportPostApiTask {
    protected final AccountManager am;
    protected final Account account;

    protected EncryptedPassportPostApiTask(Context context) {
        am = AccountManager.get(context);
        account = ExtraAccountManager.getXiaomiAccount(context);
    }

    protected String getAuthToken(String sid) {
        return SysHelper.getAuthToken(am, account, sid);
    }

    protected void invalidateAuthToken(String authToken) {
        am.invalidateAuthToken(account.type, authToken);
    }

    protected String getCUserId() {
        // This user data is written by the authenticator's token fetch whenever the server returns
        // a non-empty encrypted user id; it is sent as the cUserId cookie.
        return am.getUserData(account, "encrypted_user_id");
    }

    protected abstract String getSid();

    protected abstract String getUrl();

    protected abstract void addParams(EasyMap<String, String> map);

    protected abstract String handleDataResult(Object data) throws JSONException;

    public String execute() throws AccessDeniedException, InvalidResponseException, CipherException,
            IOException, JSONException {
        // At most two attempts are made. If attempt 0 throws AuthenticationFailureException, the
        // token is invalidated so attempt 1 fetches a fresh one; if attempt 1 fails the same way
        // the loop ends and null is returned.
        for (int i = 0; i < 2; i++) {
            String authToken = getAuthToken(getSid());
            ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);
            // A token that cannot be parsed, or lacks either part, ends the loop at once and
            // returns null without a second attempt.
            if (extendedAuthToken == null) {
                break;
            }
            String serviceToken = extendedAuthToken.authToken;
            String security = extendedAuthToken.security;
            if (serviceToken == null || security == null) {
                break;
            }
            EasyMap<String, String> params = new EasyMap<String, String>();
            // Parameters and cookies are rebuilt on each attempt, so addParams may be called twice
            // per execute().
            addParams(params);
            EasyMap<String, String> cookies = new EasyMap<String, String>();
            cookies.easyPut("serviceToken", serviceToken).easyPut("cUserId", getCUserId());
            SimpleRequest.MapContent content;
            try {
                content = SecureRequest.postAsMap(getUrl(), params,
                        cookies, true, security, new AESCoder(security));
                if (content == null) {
                    return null;
                }
            } catch (AuthenticationFailureException e) {
                invalidateAuthToken(authToken);
                continue;
            }
            // Only the "data" field of the body is converted to JSON and passed to the subclass;
            // JSONException from the subclass propagates to the caller.
            Object data = ObjectUtils.convertObjectToJson(content.getFromBody("data"));
            return handleDataResult(data);
        }
        return null;
    }
}
