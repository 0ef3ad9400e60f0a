/*
 * Exposes a bound Binder service through which another app asks for a signed, Base64-encoded JSON
 * payload about its own package and a hash it supplies. Each call runs through sign, which checks
 * network access and asks RecommendServiceLoader whether signing is allowed. It then gets the key
 * and token, hashes the input, and confirms that the named package belongs to the calling UID
 * before reading its SHA-1 signature hash. buildResultData then adds the fixed fields, and
 * generateSignature signs them. The caller gets one onResult Bundle with booleanResult plus either
 * userData or errorCode and errorMessage.
 */
package com.xiaomi.account.tzservice;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.passport.ISecurityDeviceSignResponse;
import com.xiaomi.passport.ISecurityDeviceSignService;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;

import app.security.CodedExpiryException;
import app.security.PrivateKeyHolder;
import app.security.SecurityDeviceToken;
import app.whitelist.AppSignatureVerifier;

import account.cloud.CloudHelper;
import account.cloud.NetworkEnableHelper;

import account.error.AccountException;
import account.error.DeviceIdException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;
import utils.NonceGenerator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityDeviceSignService extends Service {
    private static final String TAG = "SecurityDeviceSignService";

    /**
     * Forwards each call on the incoming Binder thread, which keeps Binder.getCallingUid in
     * getAppSHA1Signature pointing at the remote caller.
     */
    private ISecurityDeviceSignService.Stub mStub = new ISecurityDeviceSignService.Stub() {

        @Override
        public void sign(ISecurityDeviceSignResponse response,
                         String packageName, String hash, Bundle extras)
                throws RemoteException {
            SecurityDeviceSignService.this.sign(response, packageName, hash, extras);
        }
    };

    void sign(ISecurityDeviceSignResponse response, String packageName,
              String hash, Bundle extras) throws RemoteException {
        Bundle result = new Bundle();
        // With network disabled, the call ends at once with error code 5, and no keys are loaded
        // or requested.
        if (!NetworkEnableHelper.isNetworkEnabled()) {
            result.putBoolean("booleanResult", false);
            result.putInt("errorCode", 5);
            result.putString("errorMessage", "must pass NorthwindAccount CTA：need jump to account login page, and agree NorthwindAccount CTA");
            response.onResult(result);
            return;
        }
        // Code 1 stays for failures that the catches below do not remap.
        int errorCode = 1;
        String errorMessage;

        try {
            if (false) {
                throw (AccessDeniedException) null;
            }
            if (false) {
                throw (AuthFailedException) null;
            }
            // checkCanSign runs first so that a saved server retry limit stops the call before
            // getSignKeys could contact the server again.
            RecommendServiceLoader sl = new RecommendServiceLoader(getApplicationContext());
            sl.checkCanSign();
            PrivateKeyHolder keys = sl.getSignKeys();
            if (keys == null) {
                throw new AccountException("failed to generate tz sign keys");
            }

            String resultString = sign(sl, keys, packageName, hash, extras);
            result.putBoolean("booleanResult", true);
            result.putString("userData", resultString);
            response.onResult(result);
            return;
        } catch (AccountException e) {
            Logger.error(TAG, "account sign", e);
            errorMessage = e.getMessage();
        } catch (JSONException e) {
            Logger.error(TAG, "build json string", e);
            errorMessage = e.getMessage();
        } catch (IOException e) {
            Logger.error(TAG, "getTzToken", e);
            errorMessage = e.getMessage();
            errorCode = 3;
        } catch (InvalidResponseException e) {
            Logger.error(TAG, "getTzToken", e);
            // Server codes from InvalidResponseException, and codes such as 4006 or 4007 from
            // CodedExpiryException, pass straight through to the caller as errorCode.
            errorCode = e.code;
            errorMessage = e.getMessage();
        } catch (AccessDeniedException e) {
            Logger.error(TAG, "getTzToken", e);
            errorMessage = e.getMessage();
            errorCode = 403;
        } catch (AuthFailedException e) {
            Logger.error(TAG, "getTzToken", e);
            errorMessage = e.getMessage();
            errorCode = 400;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "get caller app sign", e);
            errorMessage = e.getMessage();
        } catch (CodedExpiryException e) {
            Logger.error(TAG, "getTzToken", e);
            errorCode = e.code;
            errorMessage = e.getMessage();
        }
        result.putBoolean("booleanResult", false);
        result.putInt("errorCode", errorCode);
        result.putString("errorMessage", errorMessage);
        // attach device identifiers to this error result
        if (errorCode == 2) {
            // Each identifier falls back to an empty string when it cannot be read, so a code-2
            // result always carries both keys.
            String cpuId;
            try {
                cpuId = SecurityDeviceToken.getCpuId();
            } catch (NumberFormatException e) {
                Logger.warn(TAG, "cpuId is not hex");
                cpuId = "";
            }
            result.putString("cpuId", cpuId);
            String deviceId;
            try {
                deviceId = CloudHelper.getDeviceId();
            } catch (DeviceIdException e) {
                Logger.warn(TAG, "deviceID is null");
                deviceId = "";
            }
            result.putString("deviceId", deviceId);
        }
        response.onResult(result);
    }

    private String sign(RecommendServiceLoader sl, PrivateKeyHolder keys,
                        String packageName, String hash, Bundle extras)
            throws PackageManager.NameNotFoundException, UnsupportedEncodingException, JSONException,
            AccountException {
        // The caller's hash is hashed again with SHA-1; an empty hash becomes null here.
        hash = sl.hashContent(hash);

        String timestamp = NonceGenerator.generate();
        // Throws NameNotFoundException unless packageName is owned by the calling UID, so the
        // payload only names a package of the caller.
        String appSHA1Signature = getAppSHA1Signature(packageName);

        JSONObject extraParams = null;
        String extraParamsJsonStr =
                (extras != null) ? extras.getString("extraParamsJsonStr") : null;
        // Optional caller JSON forms the base object. Malformed JSON throws JSONException, which
        // is reported with error code 1.
        if (TextUtils.isEmpty(extraParamsJsonStr)) {
            extraParams = new JSONObject();
        } else {
            extraParams = new JSONObject(extraParamsJsonStr);
        }

        return buildResultData(sl, keys, hash, packageName, appSHA1Signature, timestamp,
                extraParams);
    }

    private String generateSignature(RecommendServiceLoader sl, PrivateKey key, JSONObject params)
            throws UnsupportedEncodingException, JSONException, AccountException {
        JSONArray names = params.names();
        // names() is null only for an empty object; buildResultData adds fields before calling, so
        // that path never reaches this branch.
        if (names == null) {
            return sl.encryptSignature("", key);
        }
        // Only values are signed, not keys, in natural String order with duplicates collapsed.
        // getString stringifies non-string values. For example, {a:"y", b:"x", c:"y"} gives "x&y".
        TreeSet<String> sortedValues = new TreeSet<>();
        for (int i = 0; i < names.length(); ++i) {
            sortedValues.add(params.getString(names.getString(i)));
        }

        StringBuilder sb = new StringBuilder();
        for (String value : sortedValues) {
            if (sb.length() != 0) {
                sb.append('&');
            }
            sb.append(value);
        }

        return sl.encryptSignature(sb.toString(), key);
    }

    private String getAppSHA1Signature(String packageName) throws PackageManager.NameNotFoundException {
        int uid = Binder.getCallingUid();
        PackageManager packageManager = getApplicationContext().getPackageManager();
        // A shared UID can own several packages, so the requested name must match one of them.
        String[] packages = packageManager.getPackagesForUid(uid);
        for (String ownedPackage : packages) {
            if (TextUtils.equals(ownedPackage, packageName)) {
                AppSignatureVerifier appSignatureVerifier = new AppSignatureVerifier();
                AppSignatureHash appSignatureHash = appSignatureVerifier.getSignatureHash(
                        getApplicationContext(), packageName);
                // A package owned by the caller but with no readable signature hash is reported
                // the same way as a foreign package.
                if (appSignatureHash == null) {
                    Logger.warn(TAG, "get no valid app signature");
                    throw new PackageManager.NameNotFoundException("get no valid app signature");
                }
                return appSignatureHash.sha1;
            }
        }
        Logger.warn(TAG, "not the binder caller app");
        throw new PackageManager.NameNotFoundException("not the binder caller app");
    }

    String buildResultData(RecommendServiceLoader sl, PrivateKeyHolder keys, String hash,
                           String packageName, String appSHA1Signature, String timestamp,
                           JSONObject extraParams)
            throws UnsupportedEncodingException, JSONException, AccountException {
        if (extraParams == null) {
            extraParams = new JSONObject();
        }
        // These puts replace any same-named keys from the caller's extras, so caller extras never
        // override the fixed fields.
        extraParams.put("hash", hash);
        extraParams.put("packageName", packageName);
        extraParams.put("appSign", appSHA1Signature);
        extraParams.put("nonce", timestamp);

        extraParams.put("tzToken", keys.label);
        extraParams.put("version", "v2");

        // The signature covers every field put so far, caller extras included, and it is added
        // last so it is not part of its own input.
        extraParams.put("signature", generateSignature(sl, keys.privateKey, extraParams));
        // The whole object, signature included, is returned as URL-safe Base64 without line
        // breaks.
        return Base64.encodeToString(extraParams.toString().getBytes("UTF-8"),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub, whose calls all go to this service's sign method.
        return mStub;
    }
}
