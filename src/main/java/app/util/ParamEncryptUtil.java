/*
 * Encrypts request parameters and builds a signed, dot-separated parameter header.
 * buildEncryptedParams keeps one 128-bit AES key and its RSA-encrypted Base64 form in static
 * fields. It renews both under the class lock when either is missing or the public key's stored
 * fetch time is a day old or more. fetchPublicKey supplies that RSA key from memory, from
 * SharedPreferences, or from f_2.D(), storing a fetched key with the current time. encodeParams
 * and buildSignedParams then join the current encrypted key, the Base64 parameter names and a hash
 * of the values, so a key must be built before they run.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.account.f_2;
import com.xiaomi.accountsdk.account.AccountSdkConfig;

import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import common.AesCrypto;
import common.Logger;
import utils.HashUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public abstract class ParamEncryptUtil {
    /**
     * Preference keys: the fetch time in epoch milliseconds and the Base64 public key, written
     * together by cachePublicKey and removed together by clearCache.
     */
    private static final String KEY_LAST_FETCH_TIME = "lastFetchTime";
    private static final String KEY_RSA_PUBLIC_KEY = "rsaPublicKey";

    /**
     * Runs at class load, so a failure in AccountSdkConfig.getApplicationContext() here stops the class from initializing.
     */
    private static SharedPreferences prefs = AccountSdkConfig.getApplicationContext().getSharedPreferences("sp_rsa_public_key", Context.MODE_PRIVATE);

    /**
     * secretKey and encryptedKey are set in the same locked block and cleared together; volatile
     * lets buildSignedParams read encryptedKey without the lock.
     */
    private static volatile SecretKey secretKey;
    private static volatile String encryptedKey;
    private static volatile PublicKey publicKey;

    public static class EncryptException extends Exception {
        public EncryptException(Throwable e) {
            super(e);
        }
    }

    public static class EncryptedParams {
        public String encryptedParams;
        public String encryptedKey;
    }

    private static String encryptWithAes(String params, SecretKey secretKey) throws EncryptException {
        AesCrypto aesCrypto = new AesCrypto(secretKey.getEncoded());
        try {
            return aesCrypto.encrypt(params);
        } catch (ServerException e) {
            throw new EncryptException(e);
        }
    }

    private static PublicKey parsePublicKey(String base64Pubkey) throws InvalidResponseException {
        try {
            // Expects Base64 of an X.509 SubjectPublicKeyInfo; bad Base64, a non-RSA key or a
            // malformed spec all end as InvalidResponseException via the catch-all.
            byte[] rsaPublicKeyBytes = Base64.decode(base64Pubkey, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(rsaPublicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            throw new InvalidResponseException("Error while converting string to PublicKey", e);
        }
    }

    /**
     * Encrypts params with an AES key that is renewed when the cached RSA public key expires;
     * the AES key itself is sent RSA-encrypted.
     * @return null if params is null
     */
    public static EncryptedParams buildEncryptedParams(String params) throws EncryptException {
        EncryptedParams result = new EncryptedParams();
        SecretKey currentSecretKey;
        String currentEncryptedKey;

        // The lock keeps concurrent callers from generating different keys. Copying both fields
        // into locals before leaving it means a later clearCache or renewal cannot pair this
        // call's ciphertext with another key's wrap.
        synchronized (ParamEncryptUtil.class) {
            // The AES key's lifetime follows the public key's timestamp: with the key fetched at
            // hour 0, a call at hour 25 makes a new AES key and fetches the public key again.
            if (secretKey == null || encryptedKey == null || (!isCacheValid())) {
                secretKey = generateAesKey();
                // The 16 key bytes become 24 URL-safe characters (padding kept, no line break),
                // and those 24 ASCII bytes are what RSA encrypts.
                String aesKeyString = Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP | Base64.URL_SAFE);
                PublicKey rsaPublicKey = fetchPublicKey();
                encryptedKey = rsaEncryptKey(aesKeyString, rsaPublicKey);
            }
            currentSecretKey = secretKey;
            currentEncryptedKey = encryptedKey;
        }

        // The key refresh above still runs, and can throw, before this null return.
        if (params == null) {
            return null;
        }

        result.encryptedParams = encryptWithAes(params, currentSecretKey);
        result.encryptedKey = currentEncryptedKey;
        return result;
    }

    private static SecretKey generateAesKey() throws EncryptException {
        try {
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance("AES");
            keyGenerator.init(128, new SecureRandom());
            return keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            throw new EncryptException(e);
        }
    }

    private static boolean isCacheValid() {
        // A missing timestamp reads as 0, so no stored key counts as expired; 86400000 ms is 24
        // hours.
        long lastFetchTime = prefs.getLong(KEY_LAST_FETCH_TIME, 0);
        return System.currentTimeMillis() - lastFetchTime < 86400000L;
    }

    private static String getCachedPublicKey() {
        if (isCacheValid()) {
            return prefs.getString(KEY_RSA_PUBLIC_KEY, null);
        }
        return null;
    }

    private static PublicKey fetchPublicKey() throws EncryptException {

        // The in-memory key is reused only while the stored timestamp is fresh, and
        // getCachedPublicKey applies the same test, so an expired key always reaches the f_2.D()
        // call.
        if (publicKey != null && isCacheValid()) {
            return publicKey;
        }

        String cachedKey = getCachedPublicKey();
        if (cachedKey != null) {
            try {
                publicKey = parsePublicKey(cachedKey);
            } catch (Exception e) {
                throw new EncryptException(e);
            }
            return publicKey;
        }

        String publicKeyString;
        try {
            publicKeyString = f_2.D();
            publicKey = parsePublicKey(publicKeyString);
            // The string is stored only after it parses, so an unusable key never reaches the
            // preferences.
            cachePublicKey(publicKeyString);
            return publicKey;
        } catch (AccessDeniedException | IOException | AuthFailedException | InvalidResponseException e) {
            throw new EncryptException(e);
        }
    }

    private static void cachePublicKey(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAST_FETCH_TIME, System.currentTimeMillis());
        editor.putString(KEY_RSA_PUBLIC_KEY, key);
        // apply writes to disk later but updates the in-memory preferences at once, so the next
        // isCacheValid sees the new time.
        editor.apply();
    }

    private static String rsaEncryptKey(String keyValue, PublicKey publicKey) throws EncryptException {
        // PKCS#1 v1.5 padding allows at most the key size in bytes minus 11 of input, e.g. 245 for
        // a 2048-bit key, well above the 24 bytes sent here.
        return rsaEncryptToBase64(keyValue, publicKey, "RSA/ECB/PKCS1Padding");
    }

    private static String rsaEncryptToBase64(String value, Key publicKey, String transformation) throws EncryptException {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] bytes = rsaEncrypt(value.getBytes("UTF-8"), publicKey, transformation);
            return new String(Base64.encode(bytes, Base64.NO_WRAP | Base64.URL_SAFE), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new EncryptException(e);
        }
    }

    private static byte[] rsaEncrypt(byte[] bytes, Key key, String transformation) throws EncryptException {
        byte[] ciphertext;
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            ciphertext = cipher.doFinal(bytes);
        } catch (IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            throw new EncryptException(e);
        }
        return ciphertext;
    }

    /**
     * Shares the class lock with the renewal block. publicKey is left set, but removing the
     * timestamp makes isCacheValid false, so the next buildEncryptedParams makes a new AES key and
     * fetches the public key again.
     */
    public static synchronized void clearCache() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEY_RSA_PUBLIC_KEY);
        editor.remove(KEY_LAST_FETCH_TIME);
        editor.apply();
        secretKey = null;
        encryptedKey = null;
    }

    /**
     * Ensure params are in pairs. For each pair, the first element is treated as parameter name, and second parameter is value.
     * Pairs with an empty value are skipped; lists are then build from the remaining params for later code.
     * @param params name value pairs, ie: [paramName1, paramValue1, paramName2, paramValue2]
     */
    public static String encodeParams(String... params) {
        if (params.length % 2 != 0) {
            throw new IllegalArgumentException("Parameters should be in pairs of [name, value].");
        }

        List<String> paramNames = new LinkedList<>();
        List<String> paramValues = new LinkedList<>();

        for (int i = 0; i < params.length; i += 2) {
            String name = params[i];
            String value = params[i + 1];
            // TextUtils.isEmpty drops null and empty values along with their names:
            // ["a","1","b","","c","3"] keeps names [a, c] and values [1, 3].
            if (!TextUtils.isEmpty(value)) {
                paramNames.add(name);
                paramValues.add(value);
            }
        }

        // All-empty input gives "" here, while buildSignedParams itself gives null for empty
        // lists.
        if (paramNames.isEmpty() || paramValues.isEmpty()) {
            return "";
        }

        return buildSignedParams(paramNames, paramValues);
    }

    public static String buildSignedParams(List<String> paramNames, List<String> paramValues) {
        if (paramNames.isEmpty() || paramValues.isEmpty()) {
            return null;
        }


        StringBuilder builder = new StringBuilder();
        // Names are comma-joined, e.g. "a,c", and encoded with line-free Base64 to "YSxj";
        // getBytes uses the platform charset.
        for (int i = 0; i < paramNames.size(); i++) {
            builder.append(paramNames.get(i));
            if (i < paramNames.size() - 1) {
                builder.append(",");
            }
        }
        String enParamNames = Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);

        StringBuilder valueBuilder = new StringBuilder();
        // Values are concatenated with no separator before hashing: [1, 3] hashes the string "13".
        for (String string : paramValues) {
            valueBuilder.append(string);
        }
        byte[] sign = HashUtils.hash(valueBuilder.toString());
        String paramSign = Base64.encodeToString(sign, Base64.NO_WRAP);

        Logger.log("ParamEncryptUtil", "mEncryptedKey:" + encryptedKey
                + " ,enParamNames:" + enParamNames + " ,paramSign:" + paramSign);

        StringBuilder formattedString = new StringBuilder();
        // The result is encryptedKey, names and sign joined by dots; Base64 output never contains
        // a dot, so the three parts split cleanly. encryptedKey is the static field, so before any
        // buildEncryptedParams call or after clearCache the first part is the text null.
        formattedString.append(encryptedKey).append(".").append(enParamNames)
                .append(".").append(paramSign);

        return formattedString.toString();
    }
}
