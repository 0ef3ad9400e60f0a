/*
 * Fetches the country code list from the server in the background and saves it through
 * CountryCodeData, skipping the query when a local copy exists and the last saved query is under
 * four days old. The query time lives in shared preferences and only advances after a non-empty
 * result is saved. Tasks started with runOnSingleExecutor share one thread and so run one after
 * another.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import miui.cloud.common.XLogger;

/**
 * AsyncTask for query country code from cloud.
 */
public class GetCloudCountryCodeTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "GetCloudCountryCodeTask";

    /**
     * Static, so every instance started through runOnSingleExecutor queues on the same single
     * thread.
     */
    private static final ExecutorService sSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * 4 * 24 * 3600 * 1000 = 345,600,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long QUERY_LIMIT_MILLIS = 4 * 24 * 3600 * 1000;

    private static final String PREF_NAME = "get_cloud_code_task";
    private static final String PREF_KEY_LAST_QUERY_TIME = "last_query_time";

    private Context mAppContext;

    public GetCloudCountryCodeTask(Context context) {
        // The application context is kept so the task does not hold the caller's activity while it
        // runs.
        mAppContext = context.getApplicationContext();
    }

    public void runOnSingleExecutor() {
        executeOnExecutor(sSingleThreadExecutor);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        long now = System.currentTimeMillis();
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(mAppContext, PREF_NAME);

        long lastQueryTime = preferencesUtil.getLong(PREF_KEY_LAST_QUERY_TIME, 0);
        String localCode = CountryCodeData.getLocaleRegion();
        // Math.abs also treats a stored time up to four days in the future as recent. Example:
        // last query one day ago with the local file present returns true without a request;
        // without the file a query is always made.
        if (CountryCodeData.hasLocalCountryCodeFile() &&
                Math.abs(now - lastQueryTime) < QUERY_LIMIT_MILLIS) {
            // limit the query frequency
            return true;
        }
        XLogger.logi(TAG, "start query");

        try {
            String queryResult = XMPassport.getCountryCode(localCode);
            AccountLog.i(TAG, "get cloud country code result: " + queryResult);
            // An empty result leaves the timestamp unchanged, so the next run queries again, yet
            // true is still returned.
            if (!TextUtils.isEmpty(queryResult)) {
                CountryCodeData.saveCloudCountryCodes(queryResult, localCode);
                preferencesUtil.saveLong(PREF_KEY_LAST_QUERY_TIME, now);
            }
            return true;
        } catch (IOException | AccessDeniedException | AuthenticationFailureException e) {
            XLogger.loge(TAG, e);
        }
        // Reached only when the request throws one of the caught exceptions.
        return false;
    }

    public static long getQueryLimitMillis() {
        return QUERY_LIMIT_MILLIS;
    }
}
