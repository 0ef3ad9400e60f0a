/*
 * Builds a Base64 JSON description of a calling app. Both entry points collect package names, one
 * from the calling activity and the other from a caller uid. tryGenPackageData then looks up the
 * signature hash of the first package and puts all the packages, plus that hash's md5 and sha1,
 * into one JSON object. Any missing piece yields null: no caller, no packages for the uid, no
 * valid hash, or a JSON error.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.xiaomi.passport.appwhitelist.AppSignatureUtil;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import miui.cloud.common.XLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAuthParamHelper {
    public static String tryGenCallPackageData(Activity caller) {
        String ref = PackageName.getCaller(caller);
        if (ref == null) {
            return null;
        }
        JSONObject jsonObject = tryGenPackageData(caller, ref);
        // The JSON text is encoded with the default charset and NO_WRAP, so the output is a single
        // line without newlines.
        return jsonObject != null ?
                Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP) :
                null;
    }

    public static String tryGenCallPackageData(Context caller, int callerUid) {
        String[] packageNames = caller.getPackageManager().getPackagesForUid(callerUid);
        if (packageNames != null) {
            JSONObject jsonObject = tryGenPackageData(caller, packageNames);
            return jsonObject != null ?
                    Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP) :
                    null;
        }
        return null;
    }

    private static JSONObject tryGenPackageData(Context context, String... packageNames) {
        // Only the first package's signature is checked. When a shared uid maps to several
        // packages, the others are listed under package_name without their own hash.
        AppSignatureHash appSignatureHash = new AppSignatureUtil().getValidSignatureHash(context, packageNames[0]);
        if (appSignatureHash == null) {
            XLogger.loge("can not get sign hash with pkg=" + packageNames[0]);
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (String pkg : packageNames) {
                jsonArray.put(pkg);
            }
            jsonObject.put("package_name", jsonArray);
            jsonObject.put("sign_md5", appSignatureHash.md5);
            jsonObject.put("sign_sha1", appSignatureHash.sha1);
            return jsonObject;
        } catch (JSONException e) {
            XLogger.loge("can not gen json object", e);
            return null;
        }
    }
}
