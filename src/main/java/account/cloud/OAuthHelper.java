/*
 * Runs an OAuth authorize exchange for a signed-in account against the OAuth server.
 * requestAuthInfo sends the user's serviceToken as cookies in a JSON GET to the authorize endpoint
 * and parses the reply into an OAuthScopeInfo. confirmUserAuthorization then posts fields of that
 * info back to the userAuthorization endpoint. getServiceTokenForOAuth fetches an "oauth2.0"
 * service token off the main thread, probes it through CloudHelper.getOAuthInfo, and refreshes it
 * once if the probe reports expiry. buildAuthParams and createAuthIntent turn caller extras into
 * query parameters for a web view intent that loads the authorize page with OAuth interceptors.
 */
package account.cloud;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.account.data.OAuthScopeInfo;

import account.sns.OAuthParams;

import com.xiaomi.account.IXiaomiAuthResponse;
import com.xiaomi.account.XiaomiOAuthResponse;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.ui.action.OAuthPJWPLL;
import com.xiaomi.passport.ui.action.OAuthULPT;
import com.xiaomi.passport.ui.action.OAuthUrlInterceptor;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.utils.UriUtil;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import common.Logger;
import common.ParamMap;
import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;

import account.error.DeviceIdException;
import account.error.GenericException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import metrics.stats.StatTracker;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import network.HttpClient;
import network.HttpRequest.ResponseBody;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

import j8.PassportParams;

public class OAuthHelper {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String logTag = "a1";

    public static final String baseUrl = AccountConstants.oauthBaseUrl;
    private static final String authorizeUrl = baseUrl + "authorize";
    private static final String userAuthorizationUrl = baseUrl + "userAuthorization";

    /**
     * Same string as authorizeUrl, but used as the base of the web page URL built in
     * createAuthIntent, while authorizeUrl is used for the JSON GET.
     */
    private static final String authorizePageUrl = baseUrl + "authorize";

    /**
     * Writes the base64 package data of the activity's calling app under "package_data" and
     * returns the same bundle it was given. The value is null when the caller or its signature
     * hash can't be found.
     */
    public static Bundle addPackageData(Activity activity, Bundle options) {
        options.putString("package_data",
                OAuthParamHelper.getOAuthPackageData(activity));
        return options;
    }

    public OAuthScopeInfo requestAuthInfo(OAuthParams authToken) throws AuthFailedException, AccessDeniedException, InvalidResponseException, IOException {
        // The user id and serviceToken travel as cookies, not query parameters. deviceId is added
        // only when non-empty, while userSpaceId is always added.
        ParamMap cookies = new ParamMap()
                .with("userId", authToken.userId)
                .with("serviceToken", authToken.serviceToken);

        if (!TextUtils.isEmpty(authToken.deviceId)) {
            cookies.put("deviceId", authToken.deviceId);
        }
        cookies.with("userSpaceId", UserSpaceIdUtil.getUserSpaceId());

        // A null response type defaults to "token" and is written back into authToken, so after
        // the call the caller's object carries the value that was sent.
        String responseType = authToken.responseType;
        if (responseType == null) {
            responseType = "token";
        }
        authToken.responseType = responseType;

        ParamMap params =
                new ParamMap()
                        .with("client_id", authToken.clientId)
                        .with("redirect_uri", authToken.redirectUri)
                        .with("response_type", authToken.responseType)
                        .with("scope", authToken.scope)
                        .with("_locale", authToken.locale)
                        .with("skip_confirm", "false")
                        .with("state", authToken.state)
                        .with("_json", "true")
                        .with("package_data", authToken.packageData);

        // Sends device_id only when oauthDeviceId has non-whitespace text. For example, "  "
        // passes the first isEmpty test but fails after trim and is skipped.
        if (!TextUtils.isEmpty(authToken.oauthDeviceId) && (!TextUtils.isEmpty(authToken.oauthDeviceId.trim()))) {
            params.with("device_id", authToken.oauthDeviceId);
        }

        if (!TextUtils.isEmpty(authToken.platform)) {
            params.with("pt", authToken.platform);
        }

        // Times only the GET on the monotonic clock and records it under the URL with the fixed
        // skip_confirm query appended.
        long start = SystemClock.elapsedRealtime();
        ResponseBody response = HttpClient.httpGet(authorizeUrl, params, cookies, true);
        StatTracker.getInstance().recordDuration(authorizeUrl + "?skip_confirm=false", SystemClock.elapsedRealtime() - start);
        return parseAuthInfo(response);
    }

    /**
     * Maps the reply to one of five outcomes. A null response gives IOException, an empty body
     * gives InvalidResponseException, and code 70016 gives AuthFailedException. Any other nonzero
     * code is logged and returns null, so callers must handle a null result. Only code 0 builds an
     * OAuthScopeInfo.
     */
    private OAuthScopeInfo parseAuthInfo(ResponseBody response) throws AuthFailedException, InvalidResponseException, IOException {
        if (response == null) {
            throw new IOException("failed to get response to get Auth2 auth info");
        }
        try {
            String jsonResponse = AccountApi.getResponseString(response);

            if (TextUtils.isEmpty(jsonResponse)) {
                throw new InvalidResponseException("empty response");
            }

            JSONObject jsonObject = new JSONObject(jsonResponse);
            // 70016 means the serviceToken is expired
            int responseCode = jsonObject.getInt("code");
            if (responseCode == 70016) {
                throw new AuthFailedException(jsonResponse);
            }
            if (responseCode != 0) {
                Logger.info(logTag, responseCode + jsonObject.optString("description"));

                return null;
            }

            // Every field read with getString is required. A missing one raises JSONException,
            // which the catch below turns into InvalidResponseException. Only device_id is
            // optional and becomes an empty string when absent.
            JSONObject data = jsonObject.getJSONObject("data");
            String switchAccountUrl = data.getString("switch_account_url");
            String clientName = data.getString("client_name");
            String clientIconUrl = data.getString("client_icon_url");
            String userNickname = data.getJSONObject("user").getString("user_nickname");
            String userIcon = data.getJSONObject("user").getString("user_icon");
            String userId = data.getJSONObject("user").getString("userId");
            String followUp = data.getString("followup");
            String scopeId = data.getString("scope_id");
            String redirectUri = data.getString("redirect_uri");
            String sSign = data.getString("_ssign");
            String clientId = data.getString("client_id");
            String deviceId = data.optString("device_id");
            List<String> scopeDescription = new ArrayList<>();
            // "scope" is an object keyed by scope id. Only the description of each entry is kept,
            // in key iteration order, and the ids themselves are dropped.
            JSONObject scope = data.getJSONObject("scope");
            Iterator<String> scopeIterator = scope.keys();
            while (scopeIterator.hasNext()) {
                JSONObject item = scope.getJSONObject(scopeIterator.next());
                scopeDescription.add(item.getString("description"));
            }
            OAuthScopeInfo authInfo = new OAuthScopeInfo();
            authInfo.setClientIconUrl(clientIconUrl);
            authInfo.setClientName(clientName);
            authInfo.setSwitchAccountUrl(switchAccountUrl);
            authInfo.setUserIcon(userIcon);
            authInfo.setUserNickName(userNickname);
            authInfo.setUserId(userId);
            authInfo.setScopeDescriptions(scopeDescription);
            authInfo.setClientId(clientId);
            authInfo.setFollowUp(followUp);
            authInfo.setRedirectUri(redirectUri);
            authInfo.set_ssign(sSign);
            authInfo.setScopeId(scopeId);
            authInfo.setDeviceId(deviceId);

            return authInfo;
        } catch (JSONException e) {
            throw new InvalidResponseException("unknow json error");
        }
    }


    /**
     * Posts back the followup, scope id, redirect URI, client id and _ssign from a prior
     * requestAuthInfo result, with the same cookies as that call. Returns true only for code 0 and
     * false for any other code except 70016, which throws AuthFailedException.
     */
    public boolean confirmUserAuthorization(OAuthScopeInfo authInfo, OAuthParams authToken) throws AuthFailedException, AccessDeniedException, InvalidResponseException, IOException {
        ParamMap cookies =
                new ParamMap()
                        .with("userId", authToken.userId)
                        .with("serviceToken", authToken.serviceToken);

        if (!TextUtils.isEmpty(authToken.deviceId)) {
            cookies.put("deviceId", authToken.deviceId);
        }
        cookies.with("userSpaceId", UserSpaceIdUtil.getUserSpaceId());

        ParamMap params = new ParamMap()
                .with("followup", authInfo.getFollowUp())
                .with("scope_id", authInfo.getScopeId())
                .with("redirect_uri", authInfo.getRedirectUri())
                .with("client_id", authInfo.getClientId())
                .with("state", authToken.state)
                .with("_ssign", authInfo.get_ssign())
                .with("_json", "true");

        // The test looks at authToken.oauthDeviceId, but the value sent is the device id from
        // authInfo, which is an empty string when the authorize reply had none.
        if (!TextUtils.isEmpty(authToken.oauthDeviceId) && (!TextUtils.isEmpty(authToken.oauthDeviceId.trim()))) {
            params.with("device_id", authInfo.getDeviceId());
        }

        if (!TextUtils.isEmpty(authToken.platform)) {
            params.with("pt", authToken.platform);
        }

        long start = SystemClock.elapsedRealtime();
        // The POST is timed the same way as the GET and recorded under the bare endpoint URL.
        ResponseBody response = HttpClient.httpPost(userAuthorizationUrl, params, cookies, true);
        StatTracker.getInstance().recordDuration(userAuthorizationUrl, SystemClock.elapsedRealtime() - start);
        String jsonResponse = AccountApi.getResponseString(response);
        if (TextUtils.isEmpty(jsonResponse)) {
            throw new InvalidResponseException("empty response");
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);

            // 70016 means the serviceToken is expired
            int responseCode = jsonObject.getInt("code");
            if (responseCode == 70016) {
                throw new AuthFailedException(jsonResponse);
            }
            if (responseCode != 0) {
                Logger.info(logTag, responseCode + jsonObject.optString("description"));

                return false;
            }

            return true;
        } catch (JSONException e) {
            throw new InvalidResponseException("invalid json");
        }
    }

    /**
     * Blocks on account manager futures, so it throws RuntimeException on the main thread. Returns
     * null when activity or account is null, clientId or redirectUri is empty, or no token can be
     * fetched. Otherwise it returns the current token, or a refetched one after the server reports
     * expiry.
     */
    public String getServiceTokenForOAuth(Activity activity, Account account, String clientId, String redirectUri, String responseType) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("can not be called at MainThread");
        }
        if (activity == null || account == null) {
            return null;
        }
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri)) {
            return null;
        }
        ServiceTokenResult serviceTokenResult = fetchAuthToken(activity, account);
        if (serviceTokenResult == null || TextUtils.isEmpty(serviceTokenResult.getServiceToken())) {
            return null;
        }
        //use the serviceToken to check the oauth state
        try {
            // The probe uses platform "3" and token type "token". CloudHelper.getDeviceId can
            // throw DeviceIdException, which is only logged, so the current token is still
            // returned.
            OAuthParams authToken = new OAuthParams.Builder().accountName(account.name).clientId(clientId).redirectUri(redirectUri)
                    .deviceId(CloudHelper.getDeviceId()).pt("3").serviceToken(serviceTokenResult.getServiceToken()).tokenType("token")
                    .responseType(responseType).build();

            // The result is discarded; the call only tests whether the server rejects the token
            // with AuthFailedException.
            CloudHelper.getOAuthInfo(authToken);
        } catch (DeviceIdException e) {
            Logger.error(logTag, "get device id error when get oauth info: ", e);
        } catch (AuthFailedException e) {
            //serviceToken is expired, use invalidateServiceToken to refresh it.
            AccountManagerHelper.getInstance(activity).invalidateServiceToken(
                    serviceTokenResult
            ).get();
            // fetch again after invalidating so that a fresh token is returned
            serviceTokenResult = fetchAuthToken(activity, account);
            // Only one refetch is made, and if it fails the method returns null rather than the
            // expired token.
            return serviceTokenResult != null ? serviceTokenResult.getServiceToken() : null;
        } catch (GenericException | InvalidResponseException | IOException e) {
            // other failures keep the current token
        }

        // serviceTokenResult is non-null here because the null case already returned above.
        return serviceTokenResult.getServiceToken();
    }


    /**
     * Waits on the future for the "oauth2.0" service token. Any failure, including interruption,
     * is logged and yields null.
     */
    public ServiceTokenResult fetchAuthToken(Activity activity, Account account) {
        try {
            return AccountManagerHelper.getInstance(activity).getServiceToken(account,
                    "oauth2.0", null).get();
        } catch (Exception e) {
            Logger.error(logTag, "getAuthToken ", e);
            return null;
        }
    }

    /**
     * Same fetch as fetchAuthToken, but it takes any Context instead of an Activity.
     */
    public ServiceTokenResult fetchAuthTokenFromContext(Context context, Account account) {
        try {
            return AccountManagerHelper.getInstance(context).getServiceToken(account,
                    "oauth2.0", null).get();
        } catch (Exception e) {
            Logger.error(logTag, "getAuthToken ", e);
            return null;
        }
    }


    /**
     * Every value is stored as a string. With a null bundle the result holds client_id,
     * redirect_uri, response_type "token", pt "0", _hideSwitch "false" and skip_confirm. scope,
     * state, device_id and display appear only when the bundle has non-empty values for them.
     */
    public static Bundle buildAuthParams(String clientId, String redirectUri, boolean skipConfirm, Bundle bundle) {
        Bundle params = new Bundle();
        params.putString("client_id", clientId);
        params.putString("redirect_uri", redirectUri);
        params.putString(
                "response_type",
                bundle != null ? bundle.getString("extra_response_type", "token") : "token");
        String value = bundle != null ? bundle.getString("extra_scope") : null;
        if (!TextUtils.isEmpty(value)) {
            params.putString("scope", value);
        }

        value = bundle != null ? bundle.getString("extra_state") : null;
        if (!TextUtils.isEmpty(value)) {
            params.putString("state", value);
        }

        // Bundle.getInt returns 0 when the key is absent, so a missing platform extra also gives
        // pt "0".
        params.putString("pt", String.valueOf(bundle != null ? bundle.getInt("extra_platform") : 0));
        value = bundle != null ? bundle.getString("extra_deviceid") : null;
        if (!TextUtils.isEmpty(value)) {
            params.putString("device_id", value);
        }

        value = bundle != null ? bundle.getString("extra_display") : null;
        if (!TextUtils.isEmpty(value)) {
            params.putString("display", value);
        }

        params.putString(
                "_hideSwitch",
                String.valueOf(bundle != null ? bundle.getBoolean("extra_hide_switch") : false));
        params.putString("skip_confirm", String.valueOf(skipConfirm));
        return params;
    }

    public static Intent createAuthIntent(Context context, String clientId, String redirectUri, Bundle bundle, boolean skipConfirm, IXiaomiAuthResponse response) {
        Bundle params = buildAuthParams(clientId, redirectUri, skipConfirm, bundle);
        if (response != null) {
            params.putParcelable("extra_response", new XiaomiOAuthResponse(response));
        }

        Map<String, String> extraParams = new HashMap<>();
        // Only keys with non-empty string values are copied into the query map that becomes the
        // page URL.
        for (String key : params.keySet()) {
            String value = params.getString(key);
            if (!TextUtils.isEmpty(value)) {
                extraParams.put(key, value);
            }
        }

        PassportParams passportParams;
        // One wrapper object is shared by the URL interceptor and the page load listener.
        XiaomiOAuthResponse oauthResponse = new XiaomiOAuthResponse(response);
        OAuthUrlInterceptor interceptor = new OAuthUrlInterceptor(redirectUri, oauthResponse);

        // The interceptor is built for redirectUri, and OAuthULPT is set up as the load prepare
        // task with the client id and redirect URI.
        passportParams = new PassportParams.PassportParamsBuilder()
                .setUrl(UriUtil.appendQueryParams(authorizePageUrl, extraParams))
                .setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, null))
                .setExtraParams(PassportParams.ExtraParams.create(new UrlInterceptor[]{interceptor},
                        new UrlLoadPrepareTask[]{new OAuthULPT(clientId, redirectUri)}, null))
                .setPageLoadListener(new OAuthPJWPLL(oauthResponse, interceptor))
                .build();

        return PassportWebViewIntents.createWebViewIntent(context, passportParams);
    }
}
