package com.xiaomi.accountsdk.request;

import android.os.Build;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * A {@link SimpleRequest} on behalf of this device's account: it carries the device id as the
 * "deviceId" cookie, unless the caller already set one.
 */
public final class SimpleRequestForAccount {
    private SimpleRequestForAccount() {
    }

    public static SimpleRequest.StringContent getAsString(String url, Map<String, String> params, Map<String, String> cookies,
                                                          boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return SimpleRequest.getAsString(url, params, withDeviceId(cookies), readBody);
    }

    public static SimpleRequest.StringContent postAsString(String url, Map<String, String> params, Map<String, String> cookies,
                                                           boolean readBody)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        return SimpleRequest.postAsString(url, params, withDeviceId(cookies), readBody);
    }

    /** This device's id as the server knows it: a hash of the build's identity, the same on every call. */
    public static String getDeviceId() {
        String identity = Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.BOARD + "|" + Build.MANUFACTURER;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(identity.getBytes(StandardCharsets.UTF_8));
            return "an_" + Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> withDeviceId(Map<String, String> cookies) {
        Map<String, String> all = cookies == null ? new HashMap<String, String>() : new HashMap<>(cookies);
        if (!all.containsKey("deviceId")) {
            all.put("deviceId", getDeviceId());
        }
        return all;
    }
}
