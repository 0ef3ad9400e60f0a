/*
 * Formats phone numbers with a country prefix and supplies the country-code table behind them. A
 * recommend task built here calls getPhoneNumberData when it runs. That method first refreshes a
 * per-region cloud file over the network if the file is missing or older than the refresh
 * interval, then builds or reuses the static cachedData. cachedData comes from that file when it
 * parses to at least one entry, and otherwise from the bundled raw resource. The lookup methods
 * cast CountryData back to CountryDataImpl, so they accept only objects produced by this class.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.accountsdk.account.AccountApi;

import account.cloud.BuildInfo;
import account.cloud.SharedPrefsUtils;
import account.tasks.DeviceQueryResults;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;

import common.IoUtils;
import app.util.LocaleUtils;
import common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CountryCodeData {

    /**
     * Country code prefix, e.g. +86
     */
    private final static Pattern prefixPattern = Pattern.compile("(\\+)\\d{1,3}");
    /**
     * Phone number digits with an optional leading +
     */
    private final static Pattern phoneNumberPattern = Pattern.compile("(\\+)?\\d{1,20}");

    /**
     * country codes loaded from the bundled resource, keyed by iso
     */
    private static HashMap countryCache = null;

    /**
     * Snapshot handed to callers. It is replaced as a whole, never edited, and it is written only
     * inside the synchronized getPhoneNumberData.
     */
    private static CountryDataImpl cachedData = null;

    private static class CountryDataImpl implements CountryData {
        public final List countries;
        /**
         * Keyed by iso. On the local path this is the same map object as countryCache, not a copy.
         */
        public final HashMap countryMap;
        /**
         * Region the snapshot was built for. A different current region forces a rebuild.
         */
        public String localeRegion;

        public CountryDataImpl(List countries, HashMap countryMap) {
            this.countries = countries;
            this.countryMap = countryMap;
        }
    }

    /**
     * Rejects a null-free but ill-formed input with null: a number that already starts with "+" or
     * "00", anything outside 1 to 20 digits, or a prefix that is not "+" plus 1 to 3 digits. For
     * example ("13800000000", "+86") returns the number unchanged, and ("5551234", "+1") returns
     * "+15551234".
     */
    public static String formatPhoneNumber(String phoneNumber, String countryCodePrefix) {
        if (phoneNumber.startsWith("+") || phoneNumber.startsWith("00")
                || !phoneNumberPattern.matcher(phoneNumber).matches()
                || !prefixPattern.matcher(countryCodePrefix).matches()) {
            Logger.info("SysPhoneNumUtil", "phoneNumber or countryCodePrefix format is wrong");
            return null;
        }
        if ("+86".equals(countryCodePrefix)) {
            return phoneNumber;
        } else {
            return countryCodePrefix + phoneNumber;
        }
    }

    /**
     * The task cannot be cancelled, and its source may block on a network request and file reads.
     */
    public static DeviceQueryResults createPhoneNumberUtil(DeviceQueryResults.RecommendCallback callback) {
        return new DeviceQueryResults.RecommendTaskBuilder()
                .setSource(new DeviceQueryResults.RecommendSource() {
                    @Override
                    public CountryData run() {
                        return getPhoneNumberData();
                    }
                })
                .setCallback(callback)
                .setCancelable(false)
                .build();
    }

    /**
     * A number without "+" is taken as CN. Otherwise the first map entry whose code follows the
     * "+" wins, and an empty string means no match. When one code is a prefix of another, such as
     * "1" and "12", HashMap iteration order decides the result.
     */
    public static String getIsoByPhoneNumber(String number, CountryData countryData) {
        if (!number.startsWith("+")) {
            return "CN";
        }
        CountryDataImpl data = (CountryDataImpl) countryData;
        for (Map.Entry entry : (Set<Map.Entry>) data.countryMap.entrySet()) {
            if (number.startsWith("+" + ((CountryCode) entry.getValue()).code)) {
                return (String) entry.getKey();
            }
        }
        return "";
    }

    public static CountryCode getCountryByIso(String iso, CountryData countryData) {
        if (TextUtils.isEmpty(iso) || countryData == null) {
            return null;
        }

        // The iso is uppercased before lookup, so it finds only entries stored under uppercase
        // keys.
        return (CountryCode) ((CountryDataImpl) countryData).countryMap.get(iso.toUpperCase());
    }

    public static CountryCode getDefaultCountry() {
        if (BuildInfo.isInternationalBuild) {
            return new CountryCode("India", "91", "IN", "I");
        } else {
            return new CountryCode("China", "86", "CN", "Z");
        }
    }

    /**
     * Serves both as the cache key and as the suffix of the cloud file name.
     */
    static String getLocaleRegion() {
        return LocaleUtils.getRegion(Locale.getDefault());
    }


    public static List getCountryList(CountryData countryData) {
        // Returns the snapshot's own list. Cloud data keeps the parse order, while local data
        // follows HashMap value order.
        return ((CountryDataImpl) countryData).countries;
    }

    /**
     * Synchronized so that concurrent tasks cannot interleave the request, the file write and the
     * cache rebuild. The request runs before loading so that a freshly saved file is read, and
     * forceReload is true only when that request succeeded.
     */
    private static synchronized CountryData getPhoneNumberData() {
        final boolean isNeedForceLoadData = shouldRequestCountryCodes();
        Logger.info("SysPhoneNumUtil", "getPhoneNumberData>>>isNeedForceLoadData=" + isNeedForceLoadData);
        loadCountryData(isNeedForceLoadData);
        return cachedData;
    }

    private static void loadCountryData(boolean forceReload) {
        String regions = getLocaleRegion();
        // The cache is rebuilt on a successful fetch, on first use, or when the locale region has
        // changed since the last build.
        if (forceReload || cachedData == null || !TextUtils.equals(regions, cachedData.localeRegion)) {
            List countries;
            HashMap countryMap;
            List cloudCodes = loadCloudCountryCodes();
            // Cloud data takes priority. When two entries share an iso, the map keeps the last one
            // while the list keeps both.
            if (cloudCodes != null) {
                countryMap = new HashMap();
                for (int i = 0; i < cloudCodes.size(); i++) {
                    CountryCode code = (CountryCode) cloudCodes.get(i);
                    countryMap.put(code.iso, code);
                }
                countries = cloudCodes;
            } else {
                // The bundled table is parsed at most once per process and reused for every
                // region. After a failed load the empty map is cached and never retried.
                if (countryCache == null) {
                    countryCache = loadLocalCountryCodes();
                }
                countryMap = countryCache;
                countries = new ArrayList(countryMap.values());
            }
            cachedData = new CountryDataImpl(countries, countryMap);
            cachedData.localeRegion = regions;
        }
    }

    /**
     * Reads the whole raw resource into memory in 512-byte chunks. I/O or JSON errors are logged
     * and yield an empty map, and both streams are closed in every case.
     */
    private static HashMap loadLocalCountryCodes() {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = XiaomiAccountApp.getApp().getResources().openRawResource(com.xiaomi.account.RawResources.countryCodes);
            byte[] buffer = new byte[512];
            int readSize;
            out = new ByteArrayOutputStream();

            while ((readSize = in.read(buffer)) != -1) {
                out.write(buffer, 0, readSize);
            }
            return parseLocalCountryCodes(out);
        } catch (IOException e) {
            Logger.error("SysPhoneNumUtil", "error when load local area codes", e);
        } catch (JSONException e) {
            Logger.error("SysPhoneNumUtil", "error when parse local json", e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return new HashMap();
    }

    /**
     * Reads "country_code_" plus the region from app-private storage with the default charset. A
     * missing file, a read or parse error, or an empty result all return null, so the caller falls
     * back to the bundled table.
     */
    private static List loadCloudCountryCodes() {
        String fileName = "country_code_" + getLocaleRegion();
        try (FileInputStream fis = XiaomiAccountApp.getApp().openFileInput(fileName)) {
            Reader isr = new InputStreamReader(fis);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[512];
            int readSize;
            while ((readSize = isr.read(buffer)) != -1) {
                builder.append(new String(buffer, 0, readSize));
            }
            List cloudCountryCodes = parseCloudCountryCodes(builder.toString());
            return cloudCountryCodes.isEmpty() ? null : cloudCountryCodes;
        } catch (IOException | JSONException e) {
            Logger.error("SysPhoneNumUtil", "error when load cloud area codes", e);
        } 
        return null;

    }

    /**
     * Expects a root "data" object holding an array under the key " ". Each element must carry
     * "C", "N" and "B", or the whole parse fails. A leading "+" is stripped from the code, and no
     * category is set.
     */
    private static HashMap parseLocalCountryCodes(ByteArrayOutputStream json) throws JSONException {
        String codesStr = json.toString();
        JSONObject root = new JSONObject(codesStr);
        JSONObject dataObj = root.getJSONObject("data");
        JSONArray dataArray = dataObj.getJSONArray(" ");
        HashMap countryMap = new HashMap();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject countryObj = dataArray.getJSONObject(i);
            String name = countryObj.getString("C");
            String prefix = countryObj.getString("N");
            if (prefix.startsWith("+")) {
                prefix = prefix.substring(1);
            }
            String iso = countryObj.getString("B");
            countryMap.put(iso, new CountryCode(name, prefix, iso, null));
        }
        return countryMap;
    }

    /**
     * Each key of "data" maps to an array of entries. Entries missing "N" or "B" are skipped with
     * a log line, and a missing "C" becomes an empty name.
     */
    private static List parseCloudCountryCodes(String json) throws JSONException {
        JSONObject data = (JSONObject) new JSONObject(json).get("data");
        List countries = new ArrayList<>();
        Iterator it = data.keys();
        // With exactly one key, codes get a null category; with two or more, each code takes its
        // key as its category. For example, {"A":[...],"B":[...]} tags entries "A" and "B", while
        // {"X":[...]} tags none.
        boolean hasCategory = data.length() != 1;
        String key;
        while (it.hasNext()) {
            key = (String) it.next();
            JSONArray categ = data.getJSONArray(key);
            for (int i = 0; i < categ.length(); i++) {
                JSONObject code = categ.getJSONObject(i);
                String name = code.optString("C");
                String prefix = code.optString("N");
                String iso = code.optString("B");
                if (TextUtils.isEmpty(prefix) || TextUtils.isEmpty(iso)) {
                    Logger.info("SysPhoneNumUtil", "discard unqualified data " + code);
                    continue;
                }
                if (prefix.startsWith("+")) {
                    prefix = prefix.substring(1);
                }
                countries.add(new CountryCode(name, prefix, iso, hasCategory ? key : null));
            }
        }
        return countries;
    }

    /**
     * Overwrites the region's file with the full response body in the default charset. Write
     * errors are only logged.
     */
    static void saveCloudCountryCodes(String content, String localeRegion) {
        FileOutputStream fos = null;
        try {
            String fileName = "country_code_" + localeRegion;
            fos = XiaomiAccountApp.getApp().openFileOutput(fileName, Context.MODE_PRIVATE);
            fos.write(content.getBytes());
            fos.flush();
        } catch (IOException e) {
            Logger.error("SysPhoneNumUtil", "error when save cloud area codes", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
    }

    static boolean hasLocalCountryCodeFile() {
        String localRegion = getLocaleRegion();
        String dir = XiaomiAccountApp.getApp().getFilesDir().getPath();
        String fileName = "country_code_" + localRegion;
        // Checks only the current region's file, so a region switch with no saved file triggers a
        // fetch on the next request check.
        return new File(new File(dir), fileName).exists();
    }

    /**
     * @return true if request success
     */
    private static boolean shouldRequestCountryCodes() {
        // Returns true only when a fetch ran, got a non-empty body with "code" 0, and saved it. A
        // skipped or failed fetch returns false. The last-query time is a single value shared by
        // all regions.
        long now = System.currentTimeMillis();
        String key = "get_cloud_code_task";
        String keyLastQueryTime = "last_query_time";


        long lastQueryTime = SharedPrefsUtils.getLong2(key, keyLastQueryTime, 0L);
        Logger.info("SysPhoneNumUtil", "tryRequestCountryCode>>>lastQueryTime=" + lastQueryTime + "  now=" + now);

        // query again after 4 days
        if ((!hasLocalCountryCodeFile() || Math.abs(now - lastQueryTime) >= 345600000L)) {
            try {
                String localeRegion = getLocaleRegion();
                // Blocking network call made on the caller's thread.
                String result = AccountApi.getCloudCountryCodes(localeRegion);
                Logger.info("SysPhoneNumUtil", "get cloud country code result: " + result);
                // save
                if (!TextUtils.isEmpty(result) && new JSONObject(result).optInt("code", -1) == 0) {
                    // save to file
                    saveCloudCountryCodes(result, localeRegion);
                    // Also recorded when saving failed, because saveCloudCountryCodes only logs
                    // its write errors. A body without code 0 leaves the time unchanged, so the
                    // next call tries again.
                    SharedPrefsUtils.putValue(key, keyLastQueryTime, System.currentTimeMillis());
                    return true;
                }
            } catch (IOException | AccessDeniedException | JSONException | AuthFailedException e) {
                Logger.error("SysPhoneNumUtil", "country code parse err", e);
            }
        } else {
            Logger.info("SysPhoneNumUtil", "tryRequestCountryCode>>>not need request");
        }
        return false;
    }


    /**
     * Opaque handle; the only implementation is CountryDataImpl.
     */
    public interface CountryData {
    }

    public static class CountryCode {
        public final String name;
        public final String code;
        public final String iso;
        public final String category;

        public CountryCode(String name, String code, String iso, String category) {
            // A name may be empty but not null, code and iso must be non-empty, and category may
            // be null.
            if (name == null || TextUtils.isEmpty(code) || TextUtils.isEmpty(iso)) {
                throw new IllegalStateException("country code and iso shouldn't be empty");
            }
            this.name = name;
            this.code = code;
            this.iso = iso;
            this.category = category;
        }
    }

}
