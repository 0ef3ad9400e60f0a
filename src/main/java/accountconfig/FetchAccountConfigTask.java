/*
 * Fetches configuration sections from the server in the background for a list of ConfigKeys.
 * doInBackground builds query and auth parameters, performs the request and returns the response's
 * data object or null. onPostExecute hands that result to onResult on the main thread, which
 * notifies the callback, releases the keys from AccountConfigHelper's in-flight set and applies
 * the data through AccountConfigManager. cancelTask drops the callback and releases the keys
 * itself.
 */
package accountconfig;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import app.util.LocaleUtils;
import common.Logger;
import common.ParamMap;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import http.HttpRequest;

import identifier.IdentifierManager;
import identifier.IdentifierType;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import account.cloud.AppContextHolder;
import account.cloud.BuildInfo;
import account.cloud.CommonUtils;
import account.cloud.IntentUtils;
import account.deviceid.AccountDeviceIdManager;

public class FetchAccountConfigTask extends AsyncTask {
    /**
     * Endpoint chosen once, at class load, from CommonUtils' preview check.
     */
    private static final String CONFIG_URL = CommonUtils.isXiaomiAccountPreview() ? "https://api.preview.example/pass/configuration/universal" : "https://api.account.example/pass/configuration/universal";
    /**
     * Nulled by cancelTask, so no further callbacks are delivered after cancellation.
     */
    private Callback callback;
    private final List keys;

    /**
     * onRequesting is called on the background thread. onResult and onFinished come from onResult
     * on the main thread, and onCancelled comes from AccountConfigHelper when no key is left to
     * request.
     */
    public interface Callback {
        void onCancelled();

        void onFinished(List keys);

        void onResult(JSONObject result);

        void onRequesting(List keys);
    }

    public FetchAccountConfigTask(Callback callback, List keys) {
        this.callback = callback;
        this.keys = keys;
    }

    /**
     * Adds userId and a "passportapi" service token only when an account is signed in; deviceId is
     * always sent.
     */
    private ParamMap buildAuthParams() {
        Context app = AppContextHolder.getApplication();
        ParamMap extra = new ParamMap();
        Account account = AccountManagerHelper.get(app).getAccount();
        if (account != null) {
            extra.put("userId", account.name);
            String serviceToken = AccountManagerHelper.get(app).getServiceToken(account, "passportapi", null).get().serviceToken;
            extra.put("serviceToken", serviceToken);
        }
        String deviceId = AccountDeviceIdManager.getInstance().getDeviceId();
        extra.put("deviceId", deviceId);
        return extra;
    }

    /**
     * Describes the device and the requested sections. The version falls back to "0" if the
     * package lookup fails.
     */
    private ParamMap buildQueryParams() {
        Context app = AppContextHolder.getApplication();
        ParamMap extra = new ParamMap();
        Account account = AccountManagerHelper.get(app).getAccount();
        if (account != null) {
            extra.put("userId", account.name);
        }
        String oaid = IdentifierManager.getIdentifier(app, IdentifierType.OAID);
        String model = Build.MODEL;
        extra.put("oaid", oaid);
        extra.put("model", model);
        String region = BuildInfo.getRegion();
        extra.put("region", region);
        String locale = LocaleUtils.getLocaleString(Locale.getDefault());
        extra.put("locale", locale);
        String valueOf = String.valueOf(BuildInfo.isInternationalBuild);
        extra.put("is_international_build", valueOf);
        String version = "0";
        try {
            PackageManager pm = app.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(app.getPackageName(), 0);
            version = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("FetchAccountConfigTask", "bad version");
        }
        extra.put("version", version);
        String configKeys = "";
        // Joins server keys with commas: [PUSH, FIDO2] gives "push,fido2".
        for (ConfigKey configKey : (List<ConfigKey>) this.keys) {
            if (TextUtils.isEmpty(configKeys)) {
                configKeys = configKey.serverKey;
            } else {
                configKeys = configKeys + "," + configKey.serverKey;
            }
        }
        extra.put("keys", configKeys);
        // Tablet is checked before fold; any other device is "phone".
        extra.put("device_type", BuildInfo.isTablet ? "pad" : IntentUtils.isFoldDevice() ? "fold" : "phone");
        return extra;
    }

    /**
     * Releases the keys here, because a cancelled task does not reach onPostExecute and so never
     * calls onResult's clearRequesting.
     */
    public void cancelTask() {
        Logger.log("FetchAccountConfigTask", "cancelTask>>>");
        this.callback = null;
        AccountConfigHelper.clearRequesting(this.keys);
        cancel(true);
    }

    /**
     * Returns the data object only when the body parses, code is 0 and data exists. A nonzero
     * code, missing data, or an I/O, access, auth or JSON error gives null, and an empty key list
     * skips the request entirely.
     */
    protected JSONObject doInBackground(Void... params) {
        if (this.keys != null && this.keys.size() > 0) {
            Callback requestingCallback = this.callback;
            if (requestingCallback != null) {
                requestingCallback.onRequesting(this.keys);
            }
            try {
                ParamMap queryParams = buildQueryParams();
                ParamMap authExtra = buildAuthParams();
                String response = HttpRequest.getAsString(CONFIG_URL, queryParams, null, authExtra, true, 30000).getBody();
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                if (code == 0 && json.has("data")) {
                    JSONObject data = json.getJSONObject("data");
                    return data;
                }
            } catch (IOException | AccessDeniedException | AuthFailedException | JSONException e) {
                Logger.log("FetchAccountConfigTask", "request config info err:" + e.getMessage());
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((JSONObject) result);
    }

    /**
     * Keys are released before the data is applied, and onFinished runs last, after applyResponse
     * has saved the data and broadcast. A null result still reaches both the callback and the
     * apply step.
     */
    protected void onResult(JSONObject result) {
        super.onPostExecute(result);
        Callback resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
        AccountConfigHelper.clearRequesting(this.keys);
        AccountConfigManager.getInstance().applyResponse(result, this.keys);
        Callback finishedCallback = this.callback;
        if (finishedCallback != null) {
            finishedCallback.onFinished(this.keys);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }
}
