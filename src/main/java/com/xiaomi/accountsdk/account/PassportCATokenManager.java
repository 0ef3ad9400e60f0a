package com.xiaomi.accountsdk.account;

import android.text.TextUtils;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.passport.utils.DeviceIdHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import account.error.CaptchaException;
import account.error.ParamException;
import exception.AuthFailedException;

/**
 * The passport CA token of this device: asked of the account server (by device id) once the user has
 * accepted the CTA declaration, then kept for the process.
 */
public final class PassportCATokenManager {
    static final String URL_CA_TOKEN = AccountConstants.URL_ACCOUNT_BASE + "/pass/caToken";

    private static final PassportCATokenManager INSTANCE = new PassportCATokenManager();

    private String caToken;

    private PassportCATokenManager() {
    }

    public static PassportCATokenManager getInstance() {
        return INSTANCE;
    }

    /** The kept token, or the server's answer for this device when none is kept yet. */
    public synchronized String getPassportCAToken()
            throws IOException, AccessDeniedException, AuthFailedException, InvalidResponseException {
        if (caToken == null) {
            Map<String, String> form = new HashMap<>();
            form.put("deviceId", DeviceIdHelper.getDeviceId());
            JSONObject data;
            try {
                data = AccountApi.checkResult(SimpleRequest.postAsString(URL_CA_TOKEN, form, null, true)).optJSONObject("data");
            } catch (CaptchaException | ParamException e) {
                throw new InvalidResponseException(e.getMessage(), e);
            }
            String token = data == null ? null : data.optString("caToken", null);
            if (TextUtils.isEmpty(token)) {
                throw new InvalidResponseException("CA token answer without token");
            }
            caToken = token;
        }
        return caToken;
    }
}
