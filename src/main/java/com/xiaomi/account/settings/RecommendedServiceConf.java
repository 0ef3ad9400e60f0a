/*
 * Fetches a list of recommended services from the account API, caches the raw JSON per locale in a
 * private SharedPreferences file for about a day, and turns it into RecommendedService objects
 * with downloaded icons. getCloudRecommendedService reads the saved time and list for the current
 * locale. When the time is more than a day from now, it calls downLoadServiceConf and saves only a
 * successful result. It then passes the list text to processServiceListData, which calls
 * downLoadServiceIcon once per entry. Each request returns its result directly, so all of this
 * blocks the calling thread.
 */
package com.xiaomi.account.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.URLs;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.log.HttpMethod;
import com.xiaomi.accountsdk.request.log.ProtocolLogHelper;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.accountsdk.utils.XMPassportUtil;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedServiceConf {
    private static final String TAG = "RecommendedServiceConf";
    private static final String URL = URLs.URL_ACOUNT_API_BASE_SECURE + "/recommendedServiceConf";
    private static final String SP_NAME = "recommended_service";
    /**
     * Format patterns for one locale's two preference keys: for a locale string L they give L_time
     * (save time in milliseconds) and L_list (JSON text), so each locale has its own cache entry
     * and age.
     */
    private static final String SP_LOCALE_TIME = "%s_time";
    private static final String SP_LOCALE_LIST = "%s_list";
    private static final String IS_DOMESTIC = "isDomestic";
    /**
     * One day, 86,400,000 ms, the cache lifetime checked in getCloudRecommendedService.
     */
    private static final long MILLI_TIME_ONE_DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * All locales share this one private file; only the key names keep them apart.
     */
    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * get cloud recommended service data list
     *
     * @param context may not be null
     * @return recommended service list
     */
    public static List<RecommendedService> getCloudRecommendedService(Context context) {
        SharedPreferences sp = getSP(context);
        // Read on every call, so a change of default locale switches to another pair of keys, with
        // its own age, and may download even if another locale was fresh.
        String locale = XMPassportUtil.getISOLocaleString(Locale.getDefault());
        String versionKey = String.format(SP_LOCALE_TIME, locale);
        String versionListKey = String.format(SP_LOCALE_LIST, locale);
        // A locale with no saved time gets 0, far more than a day in the past, so its first call
        // downloads.
        long localVersion = sp.getLong(versionKey, 0);
        // Stays null when nothing was saved, which processServiceListData turns into an empty
        // list.
        String listContent = sp.getString(versionListKey, null);

        // Math.abs also makes a saved time in the future stale. Example: saved at T, a call at
        // T+25h gives 25h > 24h and downloads; at T-2d the gap is 48h and it downloads too; at
        // exactly T+24h it does not, since the test is strict.
        if (Math.abs(System.currentTimeMillis() - localVersion) > MILLI_TIME_ONE_DAY) {
            // isDomestic is true exactly when the build is not flagged international.
            String downloaded = downLoadServiceConf(context, !MiuiBuild.IS_INTERNATIONAL_BUILD, locale);
            // The time and list are stored only when the download returned data. A failed fetch
            // keeps the cached list, and the download is tried again on the next call.
            if (null != downloaded) {
                listContent = downloaded;
                sp.edit().putLong(versionKey, System.currentTimeMillis())
                        .putString(versionListKey, listContent)
                        .apply();
            }
        }

        // Parsing and every icon download happen on each call, even when the text came from the
        // cache; only the JSON text is cached, not the bitmaps.
        return processServiceListData(listContent);
    }

    /**
     * Expects an object whose "list" array holds service entries. serviceIcon, servicePackage,
     * serviceName and locale are read with getString, which throws when the key is missing; the
     * other fields use optString and become empty strings when absent.
     */
    private static List<RecommendedService> processServiceListData(String data) {
        List<RecommendedService> list = new LinkedList<>();
        if (null == data) {
            AccountLog.i(TAG, "list content is null");
            return list;
        }

        try {
            JSONObject object = new JSONObject(data);
            JSONArray array = object.getJSONArray("list");
            int length = array.length();
            // Entries are built in array order; one whose icon cannot be fetched or decoded is
            // skipped, so the result can be shorter than the array.
            for (int i = 0; i < length; ++i) {
                JSONObject serviceObj = array.getJSONObject(i);
                String icon = serviceObj.getString("serviceIcon");
                Bitmap bitmap = downLoadServiceIcon(icon);
                if (null == bitmap) {
                    AccountLog.w(TAG, "empty icon bitmap");
                    continue;
                }
                RecommendedService service = new RecommendedService.Builder()
                        .icon(bitmap)
                        .packageName(serviceObj.getString("servicePackage"))
                        .name(serviceObj.getString("serviceName"))
                        .locale(serviceObj.getString("locale"))
                        .info(serviceObj.optString("serviceCopywriting"))
                        .action(serviceObj.optString("serviceAction"))
                        .actionDataUrl(serviceObj.optString("serviceDataUrl"))
                        .serviceId(serviceObj.optString("serviceId"))
                        .statKey(serviceObj.optString("statKey"))
                        .build();
                list.add(service);
            }
        } catch (JSONException e) {
            AccountLog.w(TAG, "json error: " + data);
        }

        return list;
    }

    /**
     * Downloads one icon with a GET and no parameters or cookies. Returns null when one of the
     * caught exceptions is thrown or when BitmapFactory cannot decode the bytes; the caller then
     * drops that entry.
     */
    private static Bitmap downLoadServiceIcon(String url) {
        Bitmap bitmap = null;
        SimpleRequest.StreamContent response = null;
        try {
            ProtocolLogHelper.newRequestLog(url, HttpMethod.GET).log();
            response = SimpleRequest.getAsStream(url, null, null);
            ProtocolLogHelper.newResponseLog(url).streamResponseOrNull(response).log();
            bitmap = BitmapFactory.decodeStream(response.getStream());
        } catch (IOException | AccessDeniedException | AuthenticationFailureException e) {
            AccountLog.e(TAG, "downLoadServiceIcon", e);
        } finally {
            // Closes the stream whether decoding succeeded or an exception was caught.
            if (null != response) {
                response.closeStream();
            }
        }

        return bitmap;
    }

    /**
     * Returns the server's data object as JSON text, or null on any failure: no response, a
     * non-zero code, a missing code, description or data field, or a caught exception. A null
     * return leaves the cache untouched.
     */
    private static String downLoadServiceConf(Context context, boolean isDomestic, String locale) {
        try {
            EasyMap<String, String> params = new EasyMap<String, String>()
                    .easyPut(IS_DOMESTIC, String.valueOf(isDomestic))
                    .easyPut("_locale", locale);
            // With passport info, the request carries the user id as a parameter and the service
            // token and encrypted id as cookies; without it, only isDomestic and _locale are sent.
            PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
            EasyMap<String, String> cookies = new EasyMap<>();
            if (null != passportInfo) {
                params.put("userId", passportInfo.getUserId());
                cookies.easyPut("serviceToken", passportInfo.getServiceToken())
                        .easyPut("cUserId", passportInfo.getEncryptedUserId());
            }
            ProtocolLogHelper.newRequestLog(URL, HttpMethod.GET, new String[]{"serviceToken"})
                    .cookieWithMaskOrNull(cookies)
                    .paramOrNull(params)
                    .log();
            SimpleRequest.StringContent response =
                    SimpleRequest.getAsString(URL, params, cookies, true);
            ProtocolLogHelper.newResponseLog(URL).stringResponseOrNull(response).log();

            if (null == response) {
                AccountLog.w(TAG, "empty content");
                return null;
            }

            JSONObject object = new JSONObject(response.getBody());
            int code = object.getInt("code");
            // getString throws when description is missing, so such a response returns null even
            // with code 0.
            AccountLog.i(TAG, "code: " + code + ", description: " + object.getString("description"));
            if (0 == code) {
                // This re-serialized object is what gets cached and parsed later, so it must hold
                // the "list" array that processServiceListData reads.
                return object.getJSONObject("data").toString();
            }
        } catch (IOException | AccessDeniedException | AuthenticationFailureException | JSONException e) {
            AccountLog.w(TAG, "recommendedServiceConf", e);
        }

        return null;
    }

    /**
     * Immutable description of one service; instances come only from Builder, because the
     * constructor is private.
     */
    public static class RecommendedService {
        public final String pkgName;
        public final Bitmap icon;
        public final String name;
        public final String info;
        public final String action;
        public final String actionDataUrl;
        public final String locale;
        public final String sid;
        public final String statKey;

        private RecommendedService(RecommendedService.Builder builder) {
            pkgName = builder.pkgName;
            icon = builder.icon;
            name = builder.name;
            info = builder.info;
            action = builder.action;
            actionDataUrl = builder.actionDataUrl;
            locale = builder.locale;
            sid = builder.sid;
            statKey = builder.statKey;
        }

        /**
         * build does no checks, so any field a caller leaves unset is null in the result.
         */
        public static class Builder {
            private String pkgName;
            private Bitmap icon;
            private String name;
            private String info;
            private String action;
            private String actionDataUrl;
            private String locale;
            private String sid;
            private String statKey;

            public Builder packageName(String pkg) {
                pkgName = pkg;
                return this;
            }

            public Builder icon(Bitmap ic) {
                icon = ic;
                return this;
            }

            public Builder name(String n) {
                name = n;
                return this;
            }

            public Builder info(String inf) {
                info = inf;
                return this;
            }

            public Builder action(String act) {
                action = act;
                return this;
            }

            public Builder actionDataUrl(String url) {
                actionDataUrl = url;
                return this;
            }

            public Builder locale(String loc) {
                locale = loc;
                return this;
            }

            public Builder serviceId(String serviceId) {
                sid = serviceId;
                return this;
            }

            public Builder statKey(String statK) {
                statKey = statK;
                return this;
            }

            /**
             * Copies the current field values into final fields, so later setter calls on the same
             * Builder do not change services already built.
             */
            public RecommendedService build() {
                return new RecommendedService(this);
            }
        }
    }

    private RecommendedServiceConf() {
    }
}
