package com.xiaomi.account.provider;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import common.Logger;
import utils.DeviceIdUtils;

/**
 * The account's data checked by the device's security (TZ) key.
 */
public class AccountDataProvider {
    private static final String TAG = "AccountDataProvider";

    /**
     * Signs the account's pass token with the device's TZ key, so that the token request that
     * follows can be checked against this device. Puts the time of the try and, when signed, the
     * URL-safe Base64 signature ("tz_sign") into {@code result}. Returns false when the device
     * cannot sign or there is no pass token.
     */
    public static boolean tryRefreshTZSignPassToken(Context context, Bundle result, Account account, String passToken) {
        result.putLong("refresh_time", System.currentTimeMillis());
        if (account == null || TextUtils.isEmpty(passToken)) {
            return false;
        }
        DeviceIdUtils signer = DeviceIdUtils.getInstance();
        try {
            if (!signer.isSupported()) {
                result.putString("error", "tz sign not supported");
                return false;
            }
            byte[] sign = signer.sign(passToken.getBytes(StandardCharsets.UTF_8));
            if (sign == null) {
                return false;
            }
            result.putString("tz_sign", Base64.encodeToString(sign, Base64.URL_SAFE | Base64.NO_WRAP));
            return true;
        } catch (DeviceIdUtils.DeviceIdException e) {
            Logger.warn(TAG, "tz sign failed", e);
            result.putString("error", String.valueOf(e.getMessage()));
            return false;
        }
    }
}
