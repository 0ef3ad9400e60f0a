/*
 * Builds the list of recommended services for the current locale, backed by a per-locale cache in
 * SharedPreferences. getRecommendedServices reads the cached JSON and its timestamp under keys
 * derived from the default locale. When that timestamp is more than a day away from now, it
 * fetches the configuration from the server and stores the result. parseServiceList then turns the
 * JSON "list" array into ServiceInfo objects, downloading each icon as it goes. A call can
 * therefore block on network I/O both for the fetch and for every icon.
 */
package com.xiaomi.account.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xiaomi.accountsdk.account.AccountConstants;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import e7.HttpRequest;

import common.Logger;
import app.util.LocaleUtils;
import common.ParamMap;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.cloud.BuildInfo;

import com.xiaomi.accountsdk.account.data.PassportInfo;

import com.xiaomi.passport.data.XMPassportInfo;

public abstract class RecommendedServices {
    /**
     * One day in milliseconds (86,400,000); a cached list whose timestamp differs from now by more
     * than this is fetched again.
     */
    private static final long cacheDurationMillis = TimeUnit.DAYS.toMillis(1L);
    private static final String serviceConfPath = AccountConstants.BASE_URL + "/recommendedServiceConf";

    /**
     * Immutable description of one recommended service, created only through ServiceInfoBuilder;
     * optional JSON fields read with optString arrive as empty strings rather than null.
     */
    public static class ServiceInfo {
        public final String action;
        public final String copywriting;
        public final String dataUrl;
        public final Bitmap icon;
        public final String locale;
        public final String name;
        public final String packageName;
        public final String serviceId;
        public final String statKey;

        /**
         * Mutable collector whose setters each return the same builder so calls chain; build can
         * be called more than once, and each call snapshots the current values into a new
         * ServiceInfo.
         */
        public static class ServiceInfoBuilder {
            private String action;
            private String copywriting;
            private String dataUrl;
            private Bitmap icon;
            private String locale;
            private String name;
            private String packageName;
            private String serviceId;
            private String statKey;

            public ServiceInfo build() {
                return new ServiceInfo(this);
            }

            public ServiceInfoBuilder setAction(String value) {
                this.action = value;
                return this;
            }

            public ServiceInfoBuilder setCopywriting(String value) {
                this.copywriting = value;
                return this;
            }

            public ServiceInfoBuilder setDataUrl(String value) {
                this.dataUrl = value;
                return this;
            }

            public ServiceInfoBuilder setIcon(Bitmap bitmap) {
                this.icon = bitmap;
                return this;
            }

            public ServiceInfoBuilder setLocale(String value) {
                this.locale = value;
                return this;
            }

            public ServiceInfoBuilder setName(String value) {
                this.name = value;
                return this;
            }

            public ServiceInfoBuilder setPackageName(String value) {
                this.packageName = value;
                return this;
            }

            public ServiceInfoBuilder setServiceId(String value) {
                this.serviceId = value;
                return this;
            }

            public ServiceInfoBuilder setStatKey(String value) {
                this.statKey = value;
                return this;
            }
        }

        /**
         * Private so the builder is the only way to create an instance; every field is copied once
         * and never changes afterwards.
         */
        private ServiceInfo(ServiceInfoBuilder builder) {
            this.packageName = builder.packageName;
            this.icon = builder.icon;
            this.name = builder.name;
            this.copywriting = builder.copywriting;
            this.action = builder.action;
            this.dataUrl = builder.dataUrl;
            this.locale = builder.locale;
            this.serviceId = builder.serviceId;
            this.statKey = builder.statKey;
        }
    }

    /**
     * Returns the JSON text of the response's "data" object, or null when the response is missing,
     * the server code is nonzero, or any I/O, auth or JSON error is caught.
     */
    private static String fetchRecommendedServiceConf(Context context, boolean isDomestic, String locale) {
        try {
            ParamMap params = new ParamMap().add("isDomestic", String.valueOf(isDomestic)).add("_locale", locale);
            // With passport info the request is tied to the user: userId goes into the query
            // parameters, and the service token and cUserId go as cookies; without it only the
            // region flag and locale are sent.
            PassportInfo userData = XMPassportInfo.build(context, "passportapi");
            ParamMap cookies = new ParamMap();
            if (userData != null) {
                params.put("userId", userData.getUserId());
                cookies.add("serviceToken", userData.getServiceToken()).add("cUserId", userData.getCUserId());
            }

            HttpRequest.StringContent response = HttpRequest.getAsString(serviceConfPath, params, cookies, true);
            if (response == null) {
                Logger.info("RecommendedServiceConf", "empty content");
                return null;
            }

            JSONObject json = new JSONObject(response.getBody());
            // getInt and getString throw JSONException when "code" or "description" is absent,
            // which the catch below turns into a null result.
            int code = json.getInt("code");
            Logger.info("RecommendedServiceConf", "code: " + code + ", description: " + json.getString("description"));

            if (code == 0) {
                // Only the data object is re-serialised, because parseServiceList expects the
                // "list" array at its top level.
                return json.getJSONObject("data").toString();
            }
            return null;
        } catch (IOException | AccessDeniedException | AuthFailedException | JSONException e) {
            Logger.error("RecommendedServiceConf", "recommendedServiceConf", e);
            return null;
        }
    }

    /**
     * Downloads and decodes one icon, returning null on network or auth errors or when
     * BitmapFactory cannot decode the bytes; the finally block closes any opened response.
     */
    private static Bitmap loadServiceIcon(String iconUrl) {
        HttpRequest.StreamContent response = null;
        try {
            response = HttpRequest.getAsStream(iconUrl, null, null);
            return BitmapFactory.decodeStream(response.getStream());
        } catch (IOException | AccessDeniedException | AuthFailedException e) {
            Logger.error("RecommendedServiceConf", "downLoadServiceIcon", e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns a raw List of ServiceInfo that is never null, only empty when nothing could be
     * loaded.
     */
    public static List getRecommendedServices(Context context) {
        SharedPreferences sharedPref = getPreferences(context);
        String localeName = LocaleUtils.getLocaleString(Locale.getDefault());
        // For a locale string L the keys are "L_time" and "L_list", so each locale keeps its own
        // list and timestamp.
        String timeKey = String.format("%s_time", localeName);
        String listKey = String.format("%s_list", localeName);

        // The default of 0 makes the first call for a locale always fetch, since the difference
        // from the current time far exceeds one day.
        long lastUpdateTime = sharedPref.getLong(timeKey, 0);
        String listContent = sharedPref.getString(listKey, null);

        // The cached list per locale is refreshed from the server at most once a day
        if (Math.abs(System.currentTimeMillis() - lastUpdateTime) > cacheDurationMillis) {
            // Math.abs also forces a refresh when the stored time lies more than a day in the
            // future, for example after the clock is set back; the domestic flag is the inverse of
            // the international build flag.
            listContent = fetchRecommendedServiceConf(context, !BuildInfo.isInternationalBuild, localeName);
            // The time is stored even when the fetch returned null, and putString with null
            // removes the list entry, so for the next day parseServiceList receives null and
            // yields an empty list.
            sharedPref.edit()
                    .putLong(timeKey, System.currentTimeMillis())
                    .putString(listKey, listContent)
                    .apply();
        }

        // Parsing runs on every call, cache hit or not, so icons are downloaded again each time.
        return parseServiceList(listContent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("recommended_service", Context.MODE_PRIVATE);
    }

    /**
     * Converts the JSON to ServiceInfo entries in array order; entries whose icon fails to load
     * are skipped, and a JSON error returns whatever was collected before it.
     */
    private static List parseServiceList(String listContent) {
        LinkedList services = new LinkedList();
        if (listContent == null) {
            Logger.info("RecommendedServiceConf", "list content is null");
            return services;
        }
        try {
            JSONArray serviceArray = new JSONObject(listContent).getJSONArray("list");
            for (int i = 0; i < serviceArray.length(); i++) {
                JSONObject serviceJson = serviceArray.getJSONObject(i);
                // serviceIcon, servicePackage, serviceName and locale are required, because
                // getString throws and ends parsing; the remaining fields use optString and
                // default to an empty string.
                Bitmap icon = loadServiceIcon(serviceJson.getString("serviceIcon"));
                if (icon == null) {
                    Logger.info("RecommendedServiceConf", "empty icon bitmap");
                } else {
                    services.add(new ServiceInfo.ServiceInfoBuilder().setIcon(icon).setPackageName(serviceJson.getString("servicePackage")).setName(serviceJson.getString("serviceName")).setLocale(serviceJson.getString("locale")).setCopywriting(serviceJson.optString("serviceCopywriting")).setAction(serviceJson.optString("serviceAction")).setDataUrl(serviceJson.optString("serviceDataUrl")).setServiceId(serviceJson.optString("serviceId")).setStatKey(serviceJson.optString("statKey")).build());
                }
            }
            return services;
        } catch (JSONException e) {
            Logger.info("RecommendedServiceConf", "json error: " + listContent);
            return services;
        }
    }
}
