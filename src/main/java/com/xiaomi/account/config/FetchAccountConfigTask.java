/*
 * Fetches config for a list of keys from the server on a background thread and applies the result
 * on the main thread. doInBackground builds the query from device region, locale, build type, app
 * version, requested keys and device type, sends one GET, and returns the "data" object only when
 * "code" is 0. onPostExecute then notifies the listener, clears the in-flight marks set by
 * AccountConfigHelper, and passes the data, which may be null, to AccountConfigManager.
 */
package com.xiaomi.account.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.config.AccountConfigConstants.ConfigKey;
import com.xiaomi.account.utils.CommonUtils;
import com.xiaomi.account.utils.MiuiBuild;
import account.cloud.IntentUtils;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.log.HttpMethod;
import com.xiaomi.accountsdk.request.log.ProtocolLogHelper;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.accountsdk.utils.XMPassportUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAccountConfigTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "FetchAccountConfigTask";

    /**
     * The endpoint is chosen once, at class load, from CommonUtils.isStaging(); the staging
     * endpoint uses plain HTTP.
     */
    private static final String URL = CommonUtils.isStaging() ?
            "http://api.account.preview.example/pass/configuration/universal" :
            "https://api.account.example/pass/configuration/universal";

    /**
     * 30 seconds in milliseconds, passed to SimpleRequest.getAsString.
     */
    private static final int REQUEST_TIMEOUT = 30000;

    private final List<ConfigKey> mRequestList;
    private AccountConfigTaskListener mAccountConfigTaskListener;

    public FetchAccountConfigTask(AccountConfigTaskListener listener, List<ConfigKey> requestList) {
        mAccountConfigTaskListener = listener;
        mRequestList = requestList;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        // Returns null without calling the listener when there is nothing to fetch; onPostExecute
        // still runs and passes the null on.
        if (mRequestList == null || mRequestList.size() <= 0) {
            return null;
        }
        if (mAccountConfigTaskListener != null) {
            // Runs on the worker thread, unlike the listener's onPostExecute.
            mAccountConfigTaskListener.onDoInBackground(mRequestList);
        }

        try {
            EasyMap<String, String> requestParamMap = getRequestParams();

            ProtocolLogHelper.newRequestLog(URL, HttpMethod.GET, new String[]{"requestAccountConfig"})
                    .cookieWithMaskOrNull(null)
                    .paramOrNull(requestParamMap)
                    .log();

            SimpleRequest.StringContent content = SimpleRequest.getAsString(URL,
                    requestParamMap, null, null, true, REQUEST_TIMEOUT);

            ProtocolLogHelper.newResponseLog(URL)
                    .stringResponseOrNull(content)
                    .log();

            String responseText = content.getBody();
            JSONObject response = new JSONObject(responseText);
            // getInt throws JSONException when "code" is missing or not a number, and
            // getJSONObject throws when "data" is not an object; both are caught below and give
            // null.
            if (response.getInt("code") == 0 && response.has("data")) {
                return response.getJSONObject("data");
            }
        } catch (IOException | AccessDeniedException | AuthenticationFailureException | JSONException e) {
            AccountLog.e(TAG, "request config info err:" + e.getMessage());
        }

        return null;
    }

    private EasyMap<String, String> getRequestParams() {
        EasyMap<String, String> params = new EasyMap<>();
        params.easyPut("region", MiuiBuild.getRegion());
        params.easyPut("locale", XMPassportUtil.getISOLocaleString(Locale.getDefault()));
        params.easyPut("is_international_build", String.valueOf(MiuiBuild.IS_INTERNATIONAL_BUILD));

        // Stays "0" when the package info lookup fails.
        String appVersion = "0";
        try {
            Context context = XiaomiAccountApp.getApp();
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            AccountLog.e(TAG, "bad version");
        }
        params.easyPut("version", appVersion);

        String keys = "";
        // Joins values with commas: [CLOUD_STATUS, ACCOUNT_NOTIFICATION] gives
        // "cloudStatus,accountNotification".
        for (ConfigKey configKey : mRequestList) {
            if (TextUtils.isEmpty(keys)) {
                keys = configKey.value;
            } else {
                keys += "," + configKey.value;
            }
        }
        params.easyPut("keys", keys);

        // Tablet takes precedence over fold; any other device reports "phone".
        String deviceTypeStr = MiuiBuild.IS_TABLET ? "pad" : (IntentUtils.isFoldDevice() ? "fold" : "phone");
        params.easyPut("device_type", deviceTypeStr);

        return params;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        // The listener runs first, then the in-flight marks are cleared, then the manager parses,
        // saves and broadcasts.
        if (mAccountConfigTaskListener != null) {
            mAccountConfigTaskListener.onPostExecute(jsonObject);
        }

        //移除正在请求的列表
        AccountConfigHelper.removeCurRequestingConfigKeys(mRequestList);
        //更新账号配置信息
        AccountConfigManager.getInstance().updateAccountConfigInfoFromService(jsonObject);
    }

    public void cancelAndRelease() {
        AccountLog.i(TAG, "cancelTask>>>");
        // Drops the listener so the caller is no longer referenced or called back; cancel(true)
        // may also interrupt the worker thread.
        mAccountConfigTaskListener = null;
        cancel(true);
    }

    public interface AccountConfigTaskListener {
        void onDoInBackground(List<ConfigKey> keyList);

        void onPostExecute(JSONObject jsonObject);
    }
}
