/*
 * Keeps a device signing key and the session token tied to it, reusing them from memory or
 * app-private preferences, and otherwise creating a fresh key pair and trading its public half for
 * a token through SecurityDeviceOnlineRequest. getSignKeys tries loadSignKeys first and falls back
 * to generateSignKeys. checkCanSign, called before it, refuses signing until a retry time stored
 * by saveRetryError has passed. The cached key and token are static, so every instance shares
 * them, and double-checked locking on one lock object fills them from preferences. hashContent and
 * encryptSignature turn content into a SHA-1 hex string and a URL-safe Base64 encrypted signature.
 */
package com.xiaomi.account.tzservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import app.security.CodedExpiryException;
import app.security.PrivateKeyHolder;
import app.security.SecurityDeviceToken;
import app.security.TimedValue;

import account.error.AccountException;

import com.xiaomi.accountsdk.request.InvalidResponseException;

import utils.Clock;
import utils.CryptoUtils;
import utils.DeviceIdUtils;
import utils.HashUtils;
import common.Logger;

import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class RecommendServiceLoader {
    private static final String TAG = "SecurityDeviceSignUtils";

    /**
     * Static and volatile, so all instances share one token and the unlocked first check in
     * getCachedToken sees writes made by other threads; null until first loaded or after
     * clearCache.
     */
    private static volatile TimedValue cachedToken;
    private static volatile PrivateKey cachedPrivateKey;
    private static final Object lock = new Object();

    private Context context;

    public RecommendServiceLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Valid means non-empty and with its time, an expiry in milliseconds, still ahead of the
     * Clock's current time.
     */
    private boolean isTokenValid(TimedValue tv) {
        return tv != null && !TextUtils.isEmpty(tv.value)
                && Clock.getInstance().currentTimeMillis() < tv.time;
    }

    /**
     * 获取缓存token，如果有则使用
     */
    private String getCachedToken() {
        if (!isTokenValid(cachedToken)) {
            synchronized (lock) {
                // Checked again under the lock so that only one of several threads finding the
                // cache stale rereads preferences.
                if (!isTokenValid(cachedToken)) {
                    SharedPreferences prefs = getPrivatePrefs();
                    // A missing token reads as null, and a missing expiry falls back to the
                    // current system time, so such an entry fails the validity check below unless
                    // Clock runs behind system time.
                    cachedToken = new TimedValue(
                        prefs.getString("tzToken", null),
                        prefs.getLong("tzTokenExpireTime",
                                System.currentTimeMillis()));
                }
            }
        }

        // A null result makes loadSignKeys discard the stored key and token and start over.
        return isTokenValid(cachedToken) ? cachedToken.value : null;
    }

    private PrivateKey getPrivateKey() {
        if (cachedPrivateKey == null) {
            synchronized (lock) {
                if (cachedPrivateKey == null) {
                    SharedPreferences prefs = getPrivatePrefs();
                    String encodedKey = prefs.getString("privateKey",
                            null);
                    if (TextUtils.isEmpty(encodedKey)) {
                        // Nothing is cached when no key is stored, so the next call reads
                        // preferences again.
                        return null;
                    }

                    try {
                        // The stored key is the URL-safe, unwrapped Base64 form that saveKeys
                        // writes, so the decode flags must match those flags; a decoding failure
                        // is logged and reported as null.
                        cachedPrivateKey = CryptoUtils.decodePrivateKey(
                                Base64.decode(encodedKey, Base64.URL_SAFE | Base64.NO_WRAP));
                    } catch (AccountException e) {
                        Logger.error(TAG, e);
                        return null;
                    }
                }
            }
        }
        return cachedPrivateKey;
    }

    /**
     * 获取缓存的私钥和token，缺失时清除缓存<br>
     *
     * @return {@code null} if any key info is missed
     */
    private PrivateKeyHolder loadSignKeys() {
        PrivateKey privateKey = getPrivateKey();
        String token = getCachedToken();
        // Key and token are only used as a pair. If either is missing, clearCache wipes both,
        // along with every other entry in these preferences, including any saved retry limit.
        if (privateKey == null || TextUtils.isEmpty(token)) {
            clearCache();
            return null;
        }
        return new PrivateKeyHolder(privateKey, token);
    }

    /**
     * 本地生成公私钥对，使用公钥请求token，并保存私钥和token<br>
     */
    private PrivateKeyHolder generateSignKeys()
            throws InvalidResponseException, CodedExpiryException, AccountException {
        // Nothing is stored until the token request succeeds, so a failed request leaves the saved
        // state as it was and the new pair is dropped.
        KeyPair keyPair = CryptoUtils.generateKeyPair(1024);
        PrivateKey privateKey = keyPair.getPrivate();
        TimedValue token = requestToken(keyPair.getPublic());
        saveKeys(privateKey, token);
        return new PrivateKeyHolder(privateKey, token.value);
    }

    private SharedPreferences getPrivatePrefs() {
        return context.getSharedPreferences("pref_tz_service",
                Context.MODE_PRIVATE);
    }

    /**
     * 请求tz服务，使用公钥换取一个token<br>
     */
    private TimedValue requestToken(PublicKey publicKey)
            throws InvalidResponseException, CodedExpiryException {
        SecurityDeviceToken toke = SecurityDeviceToken.create(publicKey);
        return SecurityDeviceOnlineRequest.fetchSessionToken(toke);
    }

    /**
     * 私钥和token保存到本地缓存<br>
     */
    private void saveKeys(PrivateKey key, TimedValue token) {
        // Only a complete pair is written, with all three entries in one editor; apply writes them
        // to disk asynchronously.
        if (key != null && token != null) {
            String encodedKey = Base64.encodeToString(key.getEncoded(),
                    Base64.URL_SAFE | Base64.NO_WRAP);
            getPrivatePrefs().edit()
                .putString("privateKey", encodedKey)
                .putString("tzToken", token.value)
                .putLong("tzTokenExpireTime", token.time)
                .apply();
        }
    }

    /**
     * Persists the server's limit so that checkCanSign refuses further attempts until expiryTime,
     * even after the process restarts.
     */
    private void saveRetryError(CodedExpiryException cee) {
        getPrivatePrefs().edit()
                .putInt("tz_sign_retry_error_code", cee.code)
                .putLong("tz_sign_retry_after_when", cee.expiryTime)
                .apply();

    }

    /**
     * @throws CodedExpiryException if cann't sign and when can retry.
     */
    public boolean checkCanSign() throws CodedExpiryException {
        try {
            SharedPreferences prefs = getPrivatePrefs();
            // The -1 default means that with no recorded limit the time check passes. With a saved
            // limit at time T, calls up to and including T rethrow the stored code with T.
            long retryAfterWhen = prefs.getLong("tz_sign_retry_after_when",
                    -1L);
            if (Clock.getInstance().currentTimeMillis() <= retryAfterWhen) {
                int errorCode = prefs.getInt("tz_sign_retry_error_code", 0);
                throw new CodedExpiryException(errorCode, retryAfterWhen, "limit generate tz sign");
            }
            if (!DeviceIdUtils.getInstance().isSupported()) {
                throw CodedExpiryException.createExpiring("TZ FidSigner no supported");
            }
            return true;
        } catch (DeviceIdUtils.DeviceIdException e) {
            Logger.error(TAG, "can sign", e);
            return true;
        }
    }

    /**
     * Package-private; resets both static caches and the whole preferences file.
     */
    void clearCache() {
        cachedPrivateKey = null;
        cachedToken = null;
        getPrivatePrefs().edit().clear().apply();
    }

    public PrivateKeyHolder getSignKeys()
            throws InvalidResponseException, CodedExpiryException, AccountException {
        try {
            PrivateKeyHolder p = loadSignKeys();
            if (p != null) {
                return p;
            }
            return generateSignKeys();
        } catch (CodedExpiryException e) {
            Logger.error(TAG, "sign keys", e);
            saveRetryError(e);
            throw e;
        }
    }


    public String hashContent(String content) throws UnsupportedEncodingException {
        // Empty or null content yields null rather than a digest.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // SHA-1 over the UTF-8 bytes, rendered as hex by HashUtils.toHex.
        return HashUtils.toHex(HashUtils.sha1(content.toString().getBytes("UTF-8")));
    }

    public String encryptSignature(String hashHex, PrivateKey privateKey)
            throws UnsupportedEncodingException, AccountException {
        // An empty input is rejected with IllegalArgumentException rather than being signed.
        if (TextUtils.isEmpty(hashHex)) {
            throw new IllegalArgumentException("input should not be empty!");
        }
        if (privateKey == null) {
            throw new IllegalArgumentException("encrypt key should not be null!");
        }
        // The UTF-8 bytes of the hex string are encrypted with the private key, then encoded as
        // URL-safe Base64 without line breaks.
        return Base64.encodeToString(
                CryptoUtils.encryptWithKey(hashHex.getBytes("UTF-8"), privateKey),
                Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
