/*
 * Fetches and caches entry information from a server for display. waitAndGetEntryInfo must run off
 * the main thread. It gets account credentials, requests the entry JSON with them as cookies and
 * parses the reply. When createTime has changed, it wipes the cache directory and preferences,
 * stores the new JSON and downloads the icon into a file named by the MD5 of its URL.
 * getLastestEntryInfo rebuilds the entry from the stored JSON without network access, and
 * clearRedDot sets a flag that hides the badge until the next createTime change clears all
 * preferences.
 */
package com.xiaomi.jr.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.jr.accounts.XiaomiAccountInfo;
import com.xiaomi.jr.accounts.XiaomiAccountManager;
import account.deviceid.HexMd5Coder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MiFiClient {
    private static final String TAG = "MiFiClient";

    /**
     * All keys below live in one preferences file, so clearPreference wipes them together.
     */
    private static final String PREF_MIFI = "mifi";
    private static final String PREF_KEY_CREATE_TIME = "mifi_entry_info_create_time";
    private static final String PREF_KEY_SERVER_DATA = "mifi_entry_info_server_data";
    /**
     * The red-dot flag is cleared along with the other preferences when createTime changes, so a
     * new entry can show its badge again.
     */
    private static final String PREF_KEY_RED_DOT_CLEARED = "mifi_entry_info_insurance_red_dot_cleared";

    private static final String CHANNEL_MYMI    = "mymi";
    private static final String KEY_CHANNEL     = "channel";

    private static final String MIFI_API_URL_BASE;
    private static final String GET_INSURANCE_ENTRY_INFO_URL;

    static {
        // The base URL is chosen once, at class load, from the preview flag, and the endpoint URL
        // is built from it.
        if (XMPassport.USE_PREVIEW) {
            MIFI_API_URL_BASE = "https://staging.api.example";
        } else {
            MIFI_API_URL_BASE = "https://api.example";
        }
        GET_INSURANCE_ENTRY_INFO_URL = MIFI_API_URL_BASE + "/v1/insurance/getLinkInfo";
    }

    private MiFiClient() {
    }

    /**
     * Reads stored data only, so it makes no network request. With no cached JSON it returns a
     * default entry that has only a URL. Otherwise it re-parses the cached reply, rebuilds the
     * icon path from iconUrl, and ANDs the server's showRedDot with the negated cleared flag:
     * redDot true with the flag set gives false.
     */
    public static EntryInfo getLastestEntryInfo(Context context) {
        EntryInfo entryInfo;

        String responseData = Utils.getPreferenceAsString(context, PREF_MIFI, PREF_KEY_SERVER_DATA);
        if (TextUtils.isEmpty(responseData)) {
            entryInfo = new EntryInfo();
            entryInfo.url = "https://api.example/insurance/?from=ins_mi-account";
        } else {
            Response response = parseResponseData(responseData);
            entryInfo = response.entryInfo;
            entryInfo.iconPath = getInsuranceIconPath(context, entryInfo.iconUrl);
            entryInfo.showRedDot &= !getRedDotCleared(context);
        }

        return entryInfo;
    }

    public static void clearRedDot(Context context) {
        Utils.setPreference(context, PREF_MIFI, PREF_KEY_RED_DOT_CLEARED, true);
    }

    public static EntryInfo waitAndGetEntryInfo(Activity activity) {
        // Throws IllegalStateException on the main thread, because the account lookup and HTTP
        // requests below block.
        Utils.ensureNotOnMainThread();

        String responseData = null;
        Context context = activity.getApplicationContext();

        XiaomiAccountInfo accountInfo = XiaomiAccountManager.getAccountInfo(activity);
        try {
            responseData = doGetEntryInfo(accountInfo);
        } catch (AuthenticationFailureException e) {
            Log.e(TAG, "waitAndGetEntryInfo throws AuthenticationFailureException, will try again");

            // invalidate the token and retry the request once with a freshly fetched one
            XiaomiAccountManager.invalidateAuthToken(context, accountInfo.authToken);

            // The retry runs only once. If the second lookup or request fails, responseData stays
            // null and parsing yields result false, so the method returns null.
            XiaomiAccountInfo retryAccountInfo = XiaomiAccountManager.getAccountInfo(activity);
            try {
                responseData = doGetEntryInfo(retryAccountInfo);
            } catch (Exception e1) {
                Log.e(TAG, "waitAndGetEntryInfo throws Exception - " + e1);
            }
        } catch (Exception e) {
            Log.e(TAG, "waitAndGetEntryInfo throws Exception - " + e);
        }

        // Null or empty responseData parses to result false without touching JSON.
        Response response= parseResponseData(responseData);

        if (response.result) {
            EntryInfo entryInfo = response.entryInfo;

            String oldCreateTime = Utils.getPreferenceAsString(context, PREF_MIFI, PREF_KEY_CREATE_TIME);
            // An entry is returned only when createTime differs from the stored value, including
            // when nothing is stored yet. An unchanged createTime returns null even for a
            // successful reply.
            if (!TextUtils.equals(oldCreateTime, entryInfo.createTime)) {
                // need to remove preference and rm files
                File dir = new File(Utils.getMiFiDirPath(context));
                // Deleting the icon directory and clearing every preference first keeps old icons
                // and the red-dot flag from carrying over. The new createTime and raw JSON are
                // written after the clear, so they are kept.
                Utils.deleteFile(dir);
                Utils.clearPreference(context, PREF_MIFI);

                Utils.setPreference(context, PREF_MIFI, PREF_KEY_CREATE_TIME, entryInfo.createTime);
                Utils.setPreference(context, PREF_MIFI, PREF_KEY_SERVER_DATA, responseData);

                if (!TextUtils.isEmpty(entryInfo.iconUrl)) {
                    // The file is named from the relative iconUrl, the same path
                    // getLastestEntryInfo computes, so a later offline read finds the downloaded
                    // icon.
                    String filePath = getInsuranceIconPath(context, entryInfo.iconUrl);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        // The download URL depends on screen density, but the local file name does
                        // not.
                        String iconUrl = composeIconUrl(context, entryInfo.iconUrl);
                        if (!fetchIconFile(iconUrl, filePath)) {
                            Log.e(TAG, "fetchIconFile " + entryInfo.iconUrl + " failed.");
                            entryInfo.iconPath = null; // icon file failed
                        } else {
                            entryInfo.iconPath = filePath;
                        }
                    }
                }
                return entryInfo; // only return the entry info with newest information
            }
        }

        return null;
    }

    private static String doGetEntryInfo(XiaomiAccountInfo accountInfo)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        // Sends channel as a query parameter, and the user id and service token as cookies. A
        // rejected token surfaces as AuthenticationFailureException, which waitAndGetEntryInfo
        // handles by refreshing the token once.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(KEY_CHANNEL, CHANNEL_MYMI);

        Map<String, String> cookieMap = new HashMap<String, String>();
        cookieMap.put("userId", accountInfo.userId);
        cookieMap.put("serviceToken", accountInfo.serviceToken);

        SimpleRequest.StringContent content = SimpleRequest.getAsString(GET_INSURANCE_ENTRY_INFO_URL,
                paramsMap, cookieMap, true);

        return content.getBody();
    }

    private static String composeIconUrl(Context context, String iconUrl) {
        String fullIconUrl;
        int density = Utils.getDensity(context);
        // Chooses a thumbnail width by the exact density bucket. 320, 480 and 640 dpi map to
        // fixed-width thumbnails. Any other value, for example 420, falls to the default and
        // downloads the original file.
        switch(density) {
            case DisplayMetrics.DENSITY_XHIGH :
                fullIconUrl = "https://t1.market.example/thumbnail/png/w46/" + iconUrl;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                fullIconUrl = "https://t1.market.example/thumbnail/png/w68/" + iconUrl;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                fullIconUrl = "https://t1.market.example/thumbnail/png/w83/" + iconUrl;
                break;
            default:
                fullIconUrl = "https://file.market.example/download/" + iconUrl;
                break;
        }

        return fullIconUrl;
    }

    private static String getInsuranceIconPath(Context context, String iconUrl) {
        // getBytes uses the platform default charset. The hex MD5 becomes the file name inside the
        // mifi directory, which getMiFiFilePath creates if needed.
        String fileName = HexMd5Coder.md5Digest(iconUrl.getBytes());
        return Utils.getMiFiFilePath(context, fileName);
    }

    private static boolean getRedDotCleared(Context context) {
        return Utils.getPreferenceAsBoolean(context, PREF_MIFI, PREF_KEY_RED_DOT_CLEARED);
    }

    /**
     * Returns result false for empty input or for any JSONException. success, code, error,
     * createTime, iconTitle and url are required keys, while icon, showInfo and redDot default to
     * empty or false. If a required key is missing, entryInfo stays null and the catch resets
     * result to false, even when success was already read as true.
     */
    private static Response parseResponseData(String responseData) {
        Response response = new Response();

        if (TextUtils.isEmpty(responseData)) {
            response.result = false;
        } else {
            try {
                JSONObject json = new JSONObject(responseData);
                response.result = json.getBoolean("success");
                response.code = json.getInt("code");
                response.message = json.getString("error");

                JSONObject resultJson = json.getJSONObject("result");
                EntryInfo entryInfo = new EntryInfo();
                entryInfo.createTime = resultJson.getString("createTime");
                entryInfo.iconUrl = resultJson.optString("icon", "");
                entryInfo.title = resultJson.getString("iconTitle");
                entryInfo.summary = resultJson.optString("showInfo", "");
                entryInfo.showRedDot = resultJson.optBoolean("redDot", false);
                entryInfo.url = resultJson.getString("url");
                response.entryInfo = entryInfo;
            } catch (JSONException e) {
                Log.e(TAG, "parseResponseData throws exception - " + e);
                response.result = false;
            }

            Log.v(TAG, response.toString());
        }
        return response;
    }

    // only can be invoked out of main thread
    private static boolean fetchIconFile(String urlStr, String filePath) {
        // Returns true only after the whole body of a 200 response has been written to filePath.
        // Non-HTTP URLs, other status codes, read failures and write failures all return false,
        // and the connection is disconnected in every case.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            URLConnection urlConn = url.openConnection();
            if (urlConn instanceof HttpURLConnection) {
                conn = (HttpURLConnection) urlConn;

                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    byte[] data;
                    InputStream inStream = conn.getInputStream();
                    if (inStream != null) {
                        // readStreamAsBytes returns null on a read error, which skips the write.
                        data = Utils.readStreamAsBytes(inStream);
                    } else {
                        data = null;
                    }
                    if (data != null) {
                        FileOutputStream outStream = null;
                        try {
                            outStream = new FileOutputStream(filePath); // set the output to the local file

                            outStream.write(data); // write data
                            outStream.flush();

                            return true;
                        } catch (Exception e) {
                            Log.e(TAG, "fetchIconFile throws exception - " + e.toString());
                        } finally {
                            if (outStream != null) {
                                try {
                                    outStream.close();
                                } catch (IOException e) {
                                    Log.e(TAG, "fetchIconFile throws exception - " + e.toString());
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "Support HTTP request only!");
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchIconFile throws exception - " + e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }
}
