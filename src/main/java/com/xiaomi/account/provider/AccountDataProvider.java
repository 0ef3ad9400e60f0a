package com.xiaomi.account.provider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.utils.AESCoder;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.nio.charset.StandardCharsets;

import common.Logger;
import utils.DeviceIdUtils;

/**
 * The account's data checked by the device's security (TZ) key. As a provider it encrypts and
 * decrypts for the signed-in account (AES with the caller's IV, keyed by the security of the
 * account's stored, device-checked service token of the caller's serviceId); the caller must send
 * that token. "result" tells whether it worked and "code" why not.
 */
public class AccountDataProvider extends ContentProvider {
    private static final String TAG = "AccountDataProvider";

    private static final int CODE_NO_ACCOUNT = 1000;
    private static final int CODE_NO_PASS_TOKEN = 1001;
    private static final int CODE_NO_CHECKED_SERVICE_TOKEN = 1003;
    private static final int CODE_SERVICE_TOKEN_NOT_MATCHED = 1004;
    private static final int CODE_CIPHER_FAILED = 1005;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("encryptWithCheckedDeviceSecurity".equals(method)) {
            return crypt(extras, true);
        } else if ("decryptWithCheckedDeviceSecurity".equals(method)) {
            return crypt(extras, false);
        }
        return super.call(method, arg, extras);
    }

    private Bundle crypt(Bundle extras, boolean encrypt) {
        Bundle result = new Bundle();
        result.putBoolean("result", false);
        AccountManagerHelper helper = AccountManagerHelper.getInstance(getContext());
        Account account = helper.getXiaomiAccount();
        if (account == null) {
            result.putInt("code", CODE_NO_ACCOUNT);
            return result;
        }
        if (TextUtils.isEmpty(helper.getPassToken(account))) {
            result.putInt("code", CODE_NO_PASS_TOKEN);
            return result;
        }
        ServiceTokenResult token = helper.peekServiceToken(account, extras.getString("serviceId"), null);
        if (token == null || TextUtils.isEmpty(token.security)) {
            result.putInt("code", CODE_NO_CHECKED_SERVICE_TOKEN);
            return result;
        }
        if (!TextUtils.equals(token.serviceToken, extras.getString("serviceToken"))) {
            result.putInt("code", CODE_SERVICE_TOKEN_NOT_MATCHED);
            result.putString("serviceToken", token.serviceToken);
            return result;
        }
        try {
            if (encrypt) {
                byte[] data = Base64.decode(extras.getString("toEncryptDataBase64NoWrap"), Base64.NO_WRAP);
                byte[] encrypted = new AESCoder(token.security, extras.getByteArray("aesEncryptIV")).encrypt(data);
                result.putString("encryptedDataBase64NoWrap", Base64.encodeToString(encrypted, Base64.NO_WRAP));
            } else {
                byte[] data = Base64.decode(extras.getString("toDecryptDataBase64NoWrap"), Base64.NO_WRAP);
                byte[] decrypted = new AESCoder(token.security, extras.getByteArray("aesDecryptIV")).decrypt(data);
                result.putString("decryptedDataBase64NoWrap", Base64.encodeToString(decrypted, Base64.NO_WRAP));
            }
        } catch (CipherException | IllegalArgumentException e) {
            Logger.warn(TAG, "en/decrypt failed", e);
            result.putInt("code", CODE_CIPHER_FAILED);
            result.putString("message", String.valueOf(e.getMessage()));
            return result;
        }
        result.putBoolean("result", true);
        result.putInt("code", 0);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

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
