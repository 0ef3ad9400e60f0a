/*
 * Fetches and checks OAuth 2.0 tokens for an account through AccountManager, and talks to the
 * server for an authorization screen. getOAuthScopeInfo sends a GET to the authorize endpoint and
 * parses the reply into an OAuthScopeInfo. confirmAuth then posts that object's followup, scope
 * id, redirect URI, client id and _ssign back to the userAuthorization endpoint. Both requests
 * carry userId, serviceToken and, when present, deviceId and userSpaceId as cookies, while
 * setupCookieForWebViewOAuth writes the same kind of cookies into the WebView store instead. Each
 * network call is timed and reported through AccountStatInterface, and statOAuthResult reports an
 * authorization outcome on a background executor.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.xiaomi.account.data.OAuthScopeInfo;
import com.xiaomi.account.ui.AuthorizeActivity;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.NeedOAuthorizeException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthHelper {

    private static final String TAG = OAuthHelper.class.getSimpleName();

    private static final String URL_AUTH2_AUTHORIZE = XMPassport.URLs.URL_ACCOUNT_OAUTH_BASE + "authorize";
    private static final String URL_AUTH2_USERAUTHORIZATION = XMPassport.URLs.URL_ACCOUNT_OAUTH_BASE + "userAuthorization";

    /**
     * 获取Auth2 token，并且检查它是否过期。
     */
    public String getOAuthAuthTokenChecked(Activity activity, Account account, String clientId, String redirectUri) {

        // The AccountManager futures used below block in getResult, so a call from the main thread
        // is refused with an exception rather than a null result.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("can not be called at MainThread");
        }

        if (activity == null || account == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri)) {
            return null;
        }

        String authToken = getOAuthAuthToken(activity, account);

        // When parsing yields null, the method returns null without asking the server about the
        // token.
        ExtendedAuthToken extendedAuthToken = ExtendedAuthToken.parse(authToken);

        if (extendedAuthToken == null) {
            return null;
        }

        try {
            // Only the inner authToken part is sent. The call's return value is ignored; only the
            // exception it throws decides what happens next, and every other exception type keeps
            // the current token.
            CloudHelper.tryGetOAuthInfoQuietly(
                    account.name, clientId, redirectUri, "3", "token", extendedAuthToken.authToken);
        } catch (AuthenticationFailureException e) {
            // 说明之前拿到的token不是有效的
            AccountManager accountManager = AccountManager.get(activity);
            // The full stored string, not the parsed part, is invalidated, so AccountManager drops
            // its cached copy and the next getAuthToken asks the authenticator again. The new
            // token is returned without a second server check.
            accountManager.invalidateAuthToken(account.type, authToken);
            authToken = getOAuthAuthToken(activity, account);
        } catch (NeedOAuthorizeException e) {
            // 保留当前token
        } catch (AccessDeniedException e) {
            // 保留当前token
        } catch (InvalidResponseException e) {
            // 保留当前token
        } catch (IOException e) {
            // 保留当前token
        }

        return authToken;
    }

    /**
     * Passing the activity lets AccountManager start any credential-confirmation screen itself.
     * Every exception, including a cancelled or failed request, is logged and turned into null, so
     * callers cannot tell a failure from a missing token.
     */
    public String getOAuthAuthToken(Activity activity, Account account) {
        String authToken = null;
        try {
            AccountManager am = AccountManager.get(activity);
            AccountManagerFuture<Bundle> future = am.getAuthToken(
                    account,
                    "oauth2.0",
                    null, // options, ignored
                    activity, // activity for confirming credentials
                    null, //callback
                    null); // handler

            Bundle result = future.getResult();
            if (result != null) {
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (Exception e) {
            AccountLog.e(TAG, "getAuthToken ", e);
        }
        return authToken;
    }

    /**
     * Overload for callers without an activity. notifyAuthFailure is true, so instead of opening a
     * screen the system may post a notification when the account needs credentials. Failures are
     * logged and give null, as in the activity overload.
     */
    public String getOAuthAuthToken(Context context, Account account) {
        String authToken = null;
        try {
            AccountManager am = AccountManager.get(context);
            AccountManagerFuture<Bundle> future = am.getAuthToken(
                    account,
                    "oauth2.0",
                    null, // options, ignored
                    true, // notify auth failure
                    null, //callback
                    null); // handler

            Bundle result = future.getResult();
            if (result != null) {
                authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (Exception e) {
            AccountLog.e(TAG, "getAuthToken ", e);
        }
        return authToken;
    }

    /**
     * removeAllCookie clears every stored WebView cookie, not just those for this host, before the
     * userId, serviceToken and optional deviceId cookies are set for the OAuth base URL.
     */
    public void setupCookieForWebViewOAuth(Context context, String userId, String serviceToken) {
        final String url = AuthorizeActivity.ACCOUNT_OAUTH_BASE;
        String hashedDeviceId = null;
        try {
            // Failing to compute the hashed device id is not fatal; the deviceId cookie is just
            // left out.
            hashedDeviceId = CloudHelper.safeGetHashedDeviceId();
        } catch (IllegalDeviceException e) {
            //ignore
        }
        // CookieSyncManager needs createInstance before getInstance. The sync at the end pushes
        // the new cookies to storage so that a WebView opened next can read them.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.setCookie(url, getCookie("userId", userId));
        cookieManager.setCookie(url, getCookie("serviceToken", serviceToken));
        if (!TextUtils.isEmpty(hashedDeviceId)) {
            cookieManager.setCookie(url, getCookie("deviceId", hashedDeviceId));
        }
        CookieSyncManager.getInstance().sync();
    }

    private String getCookie(String name, String value) {
        // Builds one cookie string with a fixed domain and root path. For example, name userId and
        // value 42 give userId=42, then the domain attribute, then path=/. A null value is written
        // as the text null.
        return name + "=" + value + "; domain = " + "account.xiaomi.com" + "; path=/";
    }

    /**
     * The fields sent come from authConfirmInfo unchanged, so it should be the object returned by
     * getOAuthScopeInfo. Only reply code 0 gives true. Any other code except 70016 is logged with
     * its description and gives false.
     */
    public boolean confirmAuth(OAuthScopeInfo authConfirmInfo, String userId, String serviceToken, String deviceId)
            throws AccessDeniedException, AuthenticationFailureException, IOException, InvalidResponseException {
        EasyMap<String, String> cookies = new EasyMap<String, String>().
                easyPut("userId", userId).
                easyPut("serviceToken", serviceToken);
        if (!TextUtils.isEmpty(deviceId)) {
            cookies.put("deviceId", deviceId);
        }
        cookies.easyPutOpt("userSpaceId", UserSpaceIdUtil.getUserSpaceId());

        EasyMap<String, String> postData = new EasyMap<String, String>().
                easyPut("followup", authConfirmInfo.getFollowUp()).
                easyPut("scope_id", authConfirmInfo.getScopeId()).
                easyPut("redirect_uri", authConfirmInfo.getRedirectUri()).
                easyPut("client_id", authConfirmInfo.getClientId()).
                easyPut("_ssign", authConfirmInfo.get_ssign()).
                easyPut("_json", "true");

        // Elapsed realtime is used, so changes to the wall clock during the request do not distort
        // the reported duration.
        long startTime = SystemClock.elapsedRealtime();
        SimpleRequest.StringContent response = SimpleRequestForAccount.postAsString(URL_AUTH2_USERAUTHORIZATION, postData, cookies, true);

        AccountStatInterface.getInstance().statHttpEvent(URL_AUTH2_USERAUTHORIZATION,
                SystemClock.elapsedRealtime() - startTime);

        String body = XMPassport.removeSafePrefixAndGetRealBody(response);
        if (TextUtils.isEmpty(body)) {
            throw new InvalidResponseException("empty response");
        }
        boolean isSuccess = false;
        try {
            JSONObject bodyJson = new JSONObject(body);
            final int code = bodyJson.getInt("code");
            if (code == 70016) {
                // This is thrown inside the try but is not a JSONException, so it passes the catch
                // below and reaches the caller.
                throw new AuthenticationFailureException(body);
            }
            isSuccess = code == 0;
            if (!isSuccess) {
                AccountLog.e(TAG, code + bodyJson.optString("description"));
            }

        } catch (JSONException e) {
            throw new InvalidResponseException("invalid json");
        }

        return isSuccess;
    }

    /**
     * Asks the authorize endpoint, with skip_confirm false, for what a consent screen needs, plus
     * the fields confirmAuth later sends back. A null responseType becomes token. A nonzero server
     * code other than 70016 makes the result null.
     */
    public OAuthScopeInfo getOAuthScopeInfo(String userId, String clientId, String redirectUri, String deviceId,
                                            String scope, String serviceToken, String responseType, String locale)
            throws AccessDeniedException, AuthenticationFailureException, IOException, InvalidResponseException {
        EasyMap<String, String> cookies = new EasyMap<String, String>().
                easyPut("userId", userId).
                easyPut("serviceToken", serviceToken);
        if (!TextUtils.isEmpty(deviceId)) {
            cookies.put("deviceId", deviceId);
        }
        cookies.easyPutOpt("userSpaceId", UserSpaceIdUtil.getUserSpaceId());
        String realResponseType = responseType == null ? "token" : responseType;
        EasyMap<String, String> queries = new EasyMap<String, String>().
                easyPut("client_id", clientId).
                easyPut("redirect_uri", redirectUri).
                easyPut("response_type", realResponseType).
                easyPut("scope", scope).
                easyPut("_locale", locale).
                easyPut("skip_confirm", "false").
                easyPut("_json", "true");

        long startTime = SystemClock.elapsedRealtime();
        SimpleRequest.StringContent response = SimpleRequestForAccount.getAsString(URL_AUTH2_AUTHORIZE, queries, cookies, true);

        // The query suffix is added only to the stat key. The request URL itself has no query
        // string, because the queries are passed separately.
        AccountStatInterface.getInstance().statHttpEvent(URL_AUTH2_AUTHORIZE + "?skip_confirm=false",
                SystemClock.elapsedRealtime() - startTime);

        OAuthScopeInfo scopeInfo = parseOAuthScopeInfo(response);
        return scopeInfo;
    }

    private OAuthScopeInfo parseOAuthScopeInfo(SimpleRequest.StringContent response) throws IOException, InvalidResponseException, AuthenticationFailureException {
        if (response == null) {
            throw new IOException("failed to get response to get Auth2 auth info");
        }

        OAuthScopeInfo scopeInfo = null;
        try {
            String body = XMPassport.removeSafePrefixAndGetRealBody(response);
            if (TextUtils.isEmpty(body)) {
                throw new InvalidResponseException("empty response");
            }
            JSONObject bodyJson = new JSONObject(body);
            // getInt throws when code is absent or not numeric, and the catch below turns that
            // into InvalidResponseException.
            int code = bodyJson.getInt("code");
            if (code == 70016) {
                throw new AuthenticationFailureException(body);
            }
            if (code != 0) {
                AccountLog.e(TAG, code + bodyJson.optString("description"));
                return null;
            }
            // Every field here is read with a required getter. A reply missing any one of them, or
            // missing the user or scope object, fails as a whole with InvalidResponseException
            // rather than giving a partly filled OAuthScopeInfo.
            JSONObject dataJson = bodyJson.getJSONObject("data");
            String switchAccountUrl = dataJson.getString("switch_account_url");
            String clientName = dataJson.getString("client_name");
            String clientIconUrl = dataJson.getString("client_icon_url");
            String userNickName = dataJson.getJSONObject("user").getString("user_nickname");
            String userIcon = dataJson.getJSONObject("user").getString("user_icon");
            String userId = dataJson.getJSONObject("user").getString("userId");
            String followUp = dataJson.getString("followup");
            String scopeId = dataJson.getString("scope_id");
            String redirectUri = dataJson.getString("redirect_uri");
            String _ssign = dataJson.getString("_ssign");
            String clientId = dataJson.getString("client_id");

            List<String> scopeDescriptions = new ArrayList<String>();
            JSONObject scopeJsonObject = dataJson.getJSONObject("scope");
            // Only each scope entry's description is kept, in the order the keys iterate; the keys
            // are dropped. An empty scope object gives an empty list.
            Iterator<String> it = scopeJsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONObject scopeDescriptionJson = scopeJsonObject.getJSONObject(key);
                String scopeDescription = scopeDescriptionJson.getString("description");
                scopeDescriptions.add(scopeDescription);
            }
            scopeInfo = new OAuthScopeInfo();
            scopeInfo.setClientIconUrl(clientIconUrl);
            scopeInfo.setClientName(clientName);
            scopeInfo.setSwitchAccountUrl(switchAccountUrl);
            scopeInfo.setUserIcon(userIcon);
            scopeInfo.setUserNickName(userNickName);
            scopeInfo.setUserId(userId);
            scopeInfo.setScopeDescriptions(scopeDescriptions);
            scopeInfo.setClientId(clientId);
            scopeInfo.setFollowUp(followUp);
            scopeInfo.setRedirectUri(redirectUri);
            scopeInfo.set_ssign(_ssign);
            scopeInfo.setScopeId(scopeId);
        } catch (JSONException e) {
            throw new InvalidResponseException("unknow json error");
        }

        return scopeInfo;
    }

    /**
     * RESULT_OK maps to successed, RESULT_CANCELED to canceled, RESULT_FIRST_USER to failed, and
     * any other code to an empty string. A null package is reported as EMPTY. authTime is divided
     * by 1000 with truncation, so 2500 becomes 2 and 999 becomes 0.
     */
    public static void statOAuthResult(final String eventId, final int resultCode, String callingPakcage, long authTime) {
        String result = "";
        switch (resultCode) {
            case Activity.RESULT_OK:
                result = "successed";
                break;
            case Activity.RESULT_CANCELED:
                result = "canceled";
                break;
            case Activity.RESULT_FIRST_USER:
                result = "failed";
                break;
            default:
                result = "";
                break;
        }
        if (callingPakcage == null) {
            callingPakcage = "EMPTY";
        }
        // The parameters are built on the caller's thread and captured by the runnable. Only the
        // stat call runs on the executor, and the method returns without waiting for it.
        final HashMap<String, String> param = new HashMap<String, String>();
        param.put("package_name", callingPakcage);
        param.put("oauth_result_code", result);
        param.put("oauth_time", String.valueOf(authTime / 1000));
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccountStatInterface.getInstance().statCountEvent(
                        "oauth_category", eventId, param);
            }
        });
    }
}
