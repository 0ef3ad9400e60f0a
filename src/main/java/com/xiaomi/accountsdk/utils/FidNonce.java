package com.xiaomi.accountsdk.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * A fresh nonce signed with the device's key, telling the server which device a request (or a web
 * page) comes from. plain is Base64 of {"fid","nonce","type"}; sign is Base64 of the key's
 * signature over that JSON.
 */
public class FidNonce extends FidNonceBase {
    private static final String TAG = "FidNonce";
    private static final int BASE64_FLAG = Base64.URL_SAFE | Base64.NO_WRAP;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Who the nonce is for: a web page of the account, or the app's own requests. */
    public enum Type {
        WEB_VIEW,
        NATIVE
    }

    private FidNonce(String plain, String sign) {
        super(plain, sign);
    }

    public static class Builder {
        /** Null when no signer is set, the device can't sign, or signing fails. */
        public FidNonce build(Type type) {
            FidSigningUtil.IFidSigner signer = FidSigningUtil.getFidSigner();
            if (signer == null) {
                AccountLog.w(TAG, "no fid signer");
                return null;
            }
            try {
                if (!signer.canSign()) {
                    AccountLog.w(TAG, "device can't sign");
                    return null;
                }
                String json = new JSONObject()
                        .put("fid", signer.getFid())
                        .put("nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.currentTimeMillis()))
                        .put("type", type.name().toLowerCase(Locale.ROOT))
                        .toString();
                byte[] signature = signer.sign(json.getBytes(StandardCharsets.UTF_8));
                if (signature == null) {
                    AccountLog.w(TAG, "no signature");
                    return null;
                }
                return new FidNonce(Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), BASE64_FLAG),
                        Base64.encodeToString(signature, BASE64_FLAG));
            } catch (FidSigningUtil.FidSignException | JSONException e) {
                AccountLog.w(TAG, e);
                return null;
            }
        }
    }
}
