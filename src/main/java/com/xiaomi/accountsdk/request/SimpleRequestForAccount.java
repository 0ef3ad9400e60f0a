package com.xiaomi.accountsdk.request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import account.deviceid.AccountDeviceIdManager;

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

    /** This device's id as the server knows it: the account SDK's device id ({@link AccountDeviceIdManager}). */
    public static String getDeviceId() {
        return AccountDeviceIdManager.getInstance().getDeviceId();
    }

    private static Map<String, String> withDeviceId(Map<String, String> cookies) {
        Map<String, String> all = cookies == null ? new HashMap<String, String>() : new HashMap<>(cookies);
        if (!all.containsKey("deviceId")) {
            all.put("deviceId", getDeviceId());
        }
        return all;
    }
}
