/*
 * Builds the base64 "package_data" value: a JSON object listing package names with the first
 * package's signature MD5 and SHA-1 hashes, encoded without line wraps. One entry point resolves
 * an activity's calling package; the other takes every package sharing a uid. Null comes back when
 * no package is found, the hash is unavailable, or JSON building fails.
 */
package account.cloud;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import app.whitelist.AppSignatureVerifier;

import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to package oauth params.
 */
public abstract class OAuthParamHelper {

    public static String getOAuthPackageData(Activity activity) {
        String callingPkg = CallerPackageResolver.getCallingPackageName(activity);
        if (callingPkg == null) {
            return null;
        }

        JSONObject json = buildPackageJson(activity, callingPkg);
        if (json != null) {
            // getBytes uses the platform default charset before encoding.
            return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
        }

        return null;
    }

    public static String getPackageDataForUid(Context context, int uid) {
        String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
        if (packageNames != null) {
            JSONObject json = buildPackageJson(context, packageNames);
            if (json != null) {
                return Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
            }
        }

        return null;
    }

    private static JSONObject buildPackageJson(Context context, String... packageNames) {
        // Only the first package is hashed. For example, packages "a" and "b" give package_name
        // ["a","b"] with signatures taken from "a".
        AppSignatureHash hash = new AppSignatureVerifier().getSignatureHash(context, packageNames[0]);
        if (hash == null) {
            Logger.info("OAuthParamHelper", "can not get sign hash with pkg=" + packageNames[0]);
            return null;
        }

        try {
            JSONObject json = new JSONObject();
            JSONArray packageList = new JSONArray();
            for (String packageName : packageNames) {
                packageList.put(packageName);
            }

            json.put("package_name", packageList);
            json.put("sign_md5", hash.md5);
            json.put("sign_sha1", hash.sha1);
            return json;
        } catch (JSONException e) {
            Logger.error("OAuthParamHelper", "can not gen json object", e);
            return null;
        }
    }

}
