/*
 * Immutable holder for one app key record, built from a JSON object by fromJson. The constructor
 * takes its arguments in a different order from the JSON reads: info version first and IV last.
 */
package com.xiaomi.e2ee.appkey;

import org.json.JSONException;
import org.json.JSONObject;

public class AppKeyInfo {
    public final long version;
    public final String encryptedAppKey;
    public final String decryptAppKey;
    public final String appKeyIv;
    public final int infoVersion;
    public AppKeyInfo(int infoVersion, long version, String encryptedAppKey,
                      String decryptAppKey, String iv) {
        this.infoVersion = infoVersion;
        this.version = version;
        this.encryptedAppKey = encryptedAppKey;
        this.decryptAppKey = decryptAppKey;
        appKeyIv = iv;
    }

    /**
     * Each getter throws JSONException if its key is missing or cannot be converted, so a partial
     * object never yields an instance.
     */
    public static AppKeyInfo fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        long version = root.getLong("APPKEY_VERSION");
        String encryptedAppKey = root.getString("ENCRYPT_APPKEY");
        String iv = root.getString("APPKEY_IV");
        String decryptAppKey = root.getString("DECRYPT_APPKEY");
        int infoVersion = root.getInt("APPKEY_INFO_VERSION");
        return new AppKeyInfo(infoVersion, version, encryptedAppKey, decryptAppKey, iv);
    }
}
