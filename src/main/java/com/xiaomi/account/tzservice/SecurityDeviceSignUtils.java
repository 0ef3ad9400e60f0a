/*
 * Obtains a device RSA private key and a server-issued session token used to sign data, and caches
 * them. getTzSignKeys first tries the cache, which keeps the key and token both in process-wide
 * volatile statics and in a private SharedPreferences file. The cached pair is returned only when
 * both are present and the token has not expired by server time. Otherwise the cache is wiped, a
 * new 1024-bit key pair is generated, its public key is sent in a signed device nonce to obtain a
 * token, and the new pair is persisted. A retry-limit error from that path is stored, and
 * checkCanSign then refuses further attempts until its deadline passes.
 */
package com.xiaomi.account.tzservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.account.tzservice.data.SecurityDeviceFidNonce;
import com.xiaomi.account.tzservice.data.TzSignKeys;
import com.xiaomi.account.tzservice.data.TzSignRetryLimitException;
import com.xiaomi.account.tzservice.data.TzToken;
import com.xiaomi.account.utils.FidSignerImpl;
import com.xiaomi.accountsdk.account.exception.CryptoException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.Coder;
import com.xiaomi.accountsdk.utils.FidSigningUtil;
import com.xiaomi.accountsdk.utils.RSACoder;
import com.xiaomi.accountsdk.utils.SyncServerTimeExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class SecurityDeviceSignUtils {
    private static final String TAG = "SecurityDeviceSignUtils";

    /**
     * Guards the lazy reload of both statics. The statics are shared by every instance in the
     * process, so one instance's reload or clearCache affects all others.
     */
    private static final Object mLock = new Object();
    private static final String PREF_NAME = "pref_tz_service";
    private static final String TZ_TOKEN = "tzToken";
    private static final String PRIVATE_KEY = "privateKey";
    private static final String TZ_TOKEN_EXPIRE_TIME = "tzTokenExpireTime";
    private static final String TZ_SIGN_RETRY_ERROR_CODE = "tz_sign_retry_error_code";
    private static final String TZ_SIGN_RETRY_AFTER_WHEN = "tz_sign_retry_after_when";
    /**
     * Holds the application context, so the preferences can be reached without keeping whatever
     * shorter-lived context was passed in.
     */
    private Context mAppContext;

    private static volatile PrivateKey sPrivateKey;
    private static volatile TzToken sTzToken;

    public SecurityDeviceSignUtils(Context ctx) {
        mAppContext = ctx.getApplicationContext();
    }

    /**
     * Call before requesting keys. The stored deadline is compared with server time: the default
     * of -1 means no limit applies, and while the current time is at or before the deadline the
     * stored error code is rethrown. If the signer reports no support, a code-2 exception with a
     * one-day deadline is thrown, and this method does not persist it. A FidSignException while
     * probing is logged and treated as able to sign.
     */
    public boolean checkCanSign() throws TzSignRetryLimitException {
        try {
            SharedPreferences sp = getSP();
            long retryAfterWhen = sp.getLong(TZ_SIGN_RETRY_AFTER_WHEN, -1L);
            long currentTime = SyncServerTimeExecutor.getInstance().getCurrentServerTimeMillis();
            if (currentTime <= retryAfterWhen) {
                throw new TzSignRetryLimitException(
                        sp.getInt(TZ_SIGN_RETRY_ERROR_CODE, 0),
                        retryAfterWhen, "limit generate tz sign");
            } else {
                if (new FidSignerImpl().canSign()) {
                    return true;
                } else {
                    throw TzSignRetryLimitException.createForDeviceTzUnsupport("TZ FidSigner no supported");
                }
            }
        } catch (FidSigningUtil.FidSignException e) {
            AccountLog.w(TAG, "can sign", e);
            return true;
        }

    }

    /**
     * Any TzSignRetryLimitException, which in practice comes from the online path, is persisted
     * before being rethrown, so checkCanSign blocks later calls until its deadline.
     */
    public TzSignKeys getTzSignKeys() throws CryptoException, AccessDeniedException, TzSignRetryLimitException, InvalidResponseException, IOException, AuthenticationFailureException {
        try {
            TzSignKeys tzSignKeys = getCacheTzSignKeys();
            if (tzSignKeys != null) {
                return tzSignKeys;
            } else {
                return getOnlineTzSignKeys();
            }
        } catch (TzSignRetryLimitException e) {
            AccountLog.w(TAG, "sign keys", e);
            saveTzSignRetryLimitation(e);
            throw e;
        }
    }

    /**
     * SHA1哈希,返回转化的16进制字符
     *
     * @param nonce 待哈希字符串
     * @return 字符串
     * @throws UnsupportedEncodingException
     */
    public String hash4SHA1(String nonce)
            throws UnsupportedEncodingException {
        // Null or empty input yields null instead of a digest.
        if (TextUtils.isEmpty(nonce)) {
            return null;
        }
        // Hashes the UTF-8 bytes and renders the digest as hex text, so the result does not depend
        // on the platform's default charset.
        byte[] bytes = Coder.hash4SHA1(nonce.toString().getBytes("UTF-8"));
        String result = Coder.getHexString(bytes);
        return result;
    }

    /**
     * use private key to sign data
     *
     * @param plain      plain data
     * @param privateKey to sign
     * @return base64 String
     * @throws CryptoException
     * @throws UnsupportedEncodingException
     */
    public String rsaSignAndBase64(String plain, PrivateKey privateKey)
            throws CryptoException, UnsupportedEncodingException {
        // Empty text and a null key are rejected with IllegalArgumentException before any crypto
        // work.
        if (TextUtils.isEmpty(plain)) {
            throw new IllegalArgumentException("input should not be empty!");
        }
        if (privateKey == null) {
            throw new IllegalArgumentException("encrypt key should not be null!");
        }
        byte[] digitalSignByte = RSACoder.sign(plain.getBytes("UTF-8"), privateKey);
        // Uses URL-safe, unwrapped Base64, the same flags used to store the key, so the output is
        // a single line that can go into URLs.
        String base64Sign = Base64.encodeToString(digitalSignByte, Base64.URL_SAFE | Base64.NO_WRAP);
        return base64Sign;
    }

    /**
     * 生成新的Rsa密钥对，并向远程服务器申请对应的seesion token
     *
     * @return new TzSignKeys object
     * @throws CryptoException
     * @throws AuthenticationFailureException
     * @throws AccessDeniedException
     * @throws TzSignRetryLimitException
     * @throws InvalidResponseException
     * @throws IOException
     */
    private TzSignKeys getOnlineTzSignKeys()
            throws CryptoException, AccessDeniedException, TzSignRetryLimitException, InvalidResponseException, IOException, AuthenticationFailureException {
        // Reached only after getCacheTzSignKeys found the cache incomplete and cleared it, so the
        // statics are null and the next cache read loads the key and token saved here.
        KeyPair keyPair = RSACoder.generateRsaKeyPair(1024);
        final PrivateKey privateKey = keyPair.getPrivate();
        // Only the public key leaves the device. If the request throws, nothing is saved and the
        // cache stays cleared.
        TzToken token = getTzTokenOnline(keyPair.getPublic());
        saveTzSignKeys(privateKey, token);
        return new TzSignKeys(privateKey, token.value);
    }

    private TzToken getTzTokenOnline(PublicKey publicKey) throws AccessDeniedException, InvalidResponseException, AuthenticationFailureException, IOException, TzSignRetryLimitException, CryptoException {
        // The nonce packs the public key with device identity fields and a signer signature, and
        // build returns null when the device cannot sign.
        SecurityDeviceFidNonce fidNonce = SecurityDeviceFidNonce.build(publicKey);
        return SecurityDeviceOnlineRequest.getTZSessionToken(fidNonce);
    }

    private void saveTzSignKeys(PrivateKey privateKey, TzToken token) {
        // A null key or token saves nothing, leaving the cache empty so the next call goes online
        // again.
        if (privateKey == null || token == null) {
            return;
        }
        // The key is stored as URL-safe Base64 of its encoded bytes, and getCachePrivateKey
        // decodes it with the same flags.
        String encryptedPrivateKey = Base64.encodeToString(privateKey.getEncoded(), Base64.URL_SAFE | Base64.NO_WRAP);
        // All three entries go into one edit; apply() writes them to disk asynchronously.
        getSP().edit().putString(PRIVATE_KEY, encryptedPrivateKey)
                .putString(TZ_TOKEN, token.value)
                .putLong(TZ_TOKEN_EXPIRE_TIME, token.expiredTime)
                .apply();
    }

    /**
     * Persists only the code and the deadline, which checkCanSign reads back.
     */
    private void saveTzSignRetryLimitation(TzSignRetryLimitException e) {
        getSP().edit().putInt(TZ_SIGN_RETRY_ERROR_CODE, e.errorCode)
                .putLong(TZ_SIGN_RETRY_AFTER_WHEN, e.retryAfterWhen).apply();
    }

    private TzSignKeys getCacheTzSignKeys() {
        PrivateKey privateKey = getCachePrivateKey();
        String tzToken = getCacheTzToken();
        // Both halves are required, and a key without a live token, or the reverse, is discarded.
        // clearCache also empties the whole preferences file, including the stored retry deadline.
        if (privateKey == null || TextUtils.isEmpty(tzToken)) {
            // 不是完整的TzSignKeys信息，清除无效缓存
            clearCache();
            return null;
        }
        return new TzSignKeys(privateKey, tzToken);
    }

    private PrivateKey getCachePrivateKey() {
        // Double-checked locking: the volatile read skips the lock once the key is loaded, and the
        // second check inside the lock stops two threads from decoding the key twice.
        if (sPrivateKey == null) {
            synchronized (mLock) {
                if (sPrivateKey == null) {
                    SharedPreferences sp = getSP();
                    String encryptedPrivateKey = sp.getString(PRIVATE_KEY, null);
                    // A missing entry or a decode failure returns null without caching anything,
                    // so the next call reads the preferences again.
                    if (TextUtils.isEmpty(encryptedPrivateKey)) {
                        return null;
                    }
                    try {
                        sPrivateKey = RSACoder.getPrivateKey(Base64.decode(encryptedPrivateKey, Base64.URL_SAFE | Base64.NO_WRAP));
                    } catch (CryptoException e) {
                        AccountLog.w(TAG, e);
                        return null;
                    }
                }
            }
        }
        return sPrivateKey;
    }

    private String getCacheTzToken() {
        // The static token is reloaded from preferences whenever it is missing, empty or expired.
        // The reload replaces it even when the stored token is also unusable.
        if (!checkTzTokenAvailable(sTzToken)) {
            synchronized (mLock) {
                if (!checkTzTokenAvailable(sTzToken)) {
                    SharedPreferences sp = getSP();
                    // Missing entries give a null value, which fails the availability check
                    // whatever expiry default is used.
                    sTzToken = new TzToken(sp.getString(TZ_TOKEN, null), sp.getLong(TZ_TOKEN_EXPIRE_TIME, System.currentTimeMillis()));
                }
            }
        }
        // The final check decides the result. For example, a token expiring at 5,000 is returned
        // at server time 4,999, and at 5,000 null is returned.
        if (checkTzTokenAvailable(sTzToken)) {
            return sTzToken.value;
        } else {
            return null;
        }
    }

    /**
     * Expiry is measured against synchronized server time rather than the device clock. The check
     * is strict, so a token is unusable from the exact millisecond of expiredTime.
     */
    private boolean checkTzTokenAvailable(TzToken token) {
        return token != null && !TextUtils.isEmpty(token.value)
                && SyncServerTimeExecutor.getInstance().getCurrentServerTimeMillis() < token.expiredTime;
    }

    /**
     * 清除缓存
     */
    void clearCache() {
        // The statics are nulled first so that readers reload from preferences. clear() then
        // removes every key in the file, tokens and retry limitation alike.
        sPrivateKey = null;
        sTzToken = null;
        getSP().edit().clear().apply();
    }

    /**
     * MODE_PRIVATE restricts the file to this app, and every key this class uses lives in this one
     * file.
     */
    private SharedPreferences getSP() {
        return mAppContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
