/*
 * Asks the passport server to log the current Xiaomi account out of a set of service IDs, and on
 * success wipes the IDs recorded locally. addServiceId and getServiceIds keep those IDs as a
 * string set in private SharedPreferences. logoutApp authenticates either with a "passportapi"
 * service token or with the account's pass token, sends the joined IDs, user name and device ID,
 * and reads the integer "code" from the JSON reply. The HTTP call is made directly inside
 * logoutApp, so it returns only after the response arrives or the request fails.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import http.HttpClient;
import http.HttpRequest;

import common.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogoutInvalidateServiceTokenHelper {

    private static final String TAG = "LogoutInvalidateServiceTokenHelper";
    private static final String PREFS_NAME_SERVICE_ID = "sp_service_id";
    private static final String KEY_SERVICE_TOKEN = "serviceToken";
    private static final String KEY_CUSER_ID = "cUserId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_PASSPORT_API_PH = "passportapi_ph";
    private static final String KEY_PASS_TOKEN = "passToken";
    private static final String KEY_SIDS = "sids";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_CODE = "code";

    /**
     * Returns false when there is no account, the set is null or empty, the service token is
     * empty, the server code is non-zero, or the request or JSON parsing fails. In pass-token mode
     * it returns true without any request when the account has no pass token.
     */
    public static boolean logoutApp(final Context context, Set<String> serviceIdSet, final boolean needSToken) {
        final Map<String, String> params = new HashMap<>();
        final Map<String, String> cookies = new HashMap<>();

        final AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(context);

        final Account account = accountManagerHelper.getXiaomiAccount();
        if (account == null) {
            Logger.logMessage(TAG, "no xiaomi account.");
            return false;
        }

        // Checked before any token is fetched, so an empty set costs no token lookup.
        if (serviceIdSet == null || serviceIdSet.isEmpty()) {
            Logger.logMessage(TAG, "serviceIdSet is empty");
            return false;
        }

        String url;
        if (needSToken) {
            url = AccountConstants.URL_LOGOUT_APP_BY_SERVICE_TOKEN;

            ServiceTokenResult serviceTokenResult = accountManagerHelper.getServiceToken(
                    account, "passportapi", null).get();
            // The service-token path stops here when no token is available; the pass-token path
            // has no equivalent failure.
            if (TextUtils.isEmpty(serviceTokenResult.serviceToken)) {
                Logger.logMessage(TAG, "serviceToken is null");
                return false;
            }

            cookies.put(KEY_SERVICE_TOKEN, serviceTokenResult.serviceToken);
            cookies.put(KEY_CUSER_ID, serviceTokenResult.cUserId);
            cookies.put(KEY_USER_ID, account.name);
            cookies.put(KEY_PASSPORT_API_PH, serviceTokenResult.ph);
            // The ph value goes out both as a cookie and as a request parameter.
            params.put(KEY_PASSPORT_API_PH, serviceTokenResult.ph);
        } else {
            url = AccountConstants.URL_LOGOUT_APP_BY_PASS_TOKEN;
            String passToken = accountManagerHelper.getPassToken(account);
            if (TextUtils.isEmpty(passToken)) {
                return true;
            }
            cookies.put(KEY_PASS_TOKEN, passToken);
        }

        // Example: {"a", "b"} becomes "a,b" or "b,a"; the order follows the set's iteration order.
        String serviceIds = String.join(",", serviceIdSet);

        params.put(KEY_SIDS, serviceIds);
        params.put(KEY_USER_ID, account.name);
        params.put(KEY_DEVICE_ID, DeviceIdHelper.getDeviceId());

        try {
            HttpRequest.ResponseBody responseBody = HttpClient.executeRequest(url, params, cookies, true);
            final String responseStr = responseBody.getBody();
            JSONObject jsonObject = new JSONObject(responseStr);
            final int resultCode = jsonObject.getInt(KEY_CODE);
            Logger.logMessage(TAG, "request resultCode: " + resultCode);
            // Code 0 means success. Only then are the stored IDs cleared, and the whole
            // preferences file is wiped, not only the IDs sent.
            if (resultCode == 0) {
                clearServiceIds(context);
                return true;
            } else {
                return false;
            }
        } catch (IOException | AccessDeniedException | AuthFailedException | JSONException e) {
            Logger.logError(TAG, "logoutApp error: ", e);
            return false;
        }
    }

    /**
     * Reads the stored set, copies it, adds the ID and writes it back with apply. Adding an ID
     * that is already present leaves the set unchanged.
     */
    public static void addServiceId(final Context context, final String sid) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(
                PREFS_NAME_SERVICE_ID, Context.MODE_PRIVATE).edit();
        // copy, since the set returned by SharedPreferences must not be modified
        Set<String> serviceSet = new HashSet<>(getServiceIds(context));
        serviceSet.add(sid);
        sharedPreferencesEditor.putStringSet("serviceIds", serviceSet);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns the stored set, or a new empty set when nothing has been saved yet.
     */
    public static Set<String> getServiceIds(final Context context) {
        HashSet<String> serviceSet = new HashSet<>();
        return context.getSharedPreferences(
                PREFS_NAME_SERVICE_ID, Context.MODE_PRIVATE).getStringSet("serviceIds", serviceSet);
    }

    private static void clearServiceIds(final Context context) {
        SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(
                PREFS_NAME_SERVICE_ID, Context.MODE_PRIVATE).edit();
        // clear removes every key in the sp_service_id file, including "serviceIds".
        sharedPreferencesEditor.clear();
        sharedPreferencesEditor.apply();
    }
}
