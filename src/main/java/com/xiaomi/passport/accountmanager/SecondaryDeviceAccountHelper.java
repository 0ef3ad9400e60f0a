/*
 * Builds login data that lets a secondary device sign in with the account already on this device,
 * and writes service results into a Bundle under fixed keys. requestSecondaryDeviceLoginData
 * checks its input, confirms that the requested account is the current system account, reads that
 * account's passToken, asks PassportApi for login info and serialises the reply through
 * accountInfoToJson. Every failure reaches the caller as an AccountAuthException. A rejected
 * passToken also carries an add-account intent so the caller can prompt the user to sign in again.
 * The two put helpers and whatever reads the Bundle must use the same p_s_ key constants.
 */
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.account.PassportApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.verificationsdk.internal.VerificationChecker;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import common.Logger;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import request.AccountRequest;
import request.LoginParams;

import account.error.AccountAuthException;
import account.error.AuthException;

/**
 * @description 主从设备账号辅助类
 */
public abstract class SecondaryDeviceAccountHelper {
    private static final String TAG = "PrimarySecondaryDeviceAccountHelper";

    /**
     * 将AccountInfo转换成Json String
     * @return Json String
     */
    public static String accountInfoToJson(AccountInfo accountInfo) {
        // A null AccountInfo returns null, not "{}", so a null reply from PassportApi reaches the
        // caller as null.
        if (accountInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", accountInfo.userId);
            jsonObject.put("psecurity", accountInfo.pSecurity);
            jsonObject.put("encryptedUserId", accountInfo.encryptedUserId);
            jsonObject.put("passToken", accountInfo.passToken);
        } catch (JSONException e) {
            Logger.error(TAG, "toJsonStr error", e);
        }
        return jsonObject.toString();
    }

    /**
     * Keys shared by putServiceResult, putLoginData and any code that reads the resulting Bundle.
     */
    public static final String KEY_CODE = "p_s_code";
    public static final String KEY_ERROR_MESSAGE = "p_s_err_msg";
    public static final String KEY_INTENT = "p_s_intent";
    public static final String KEY_LOGIN_DATA = "p_s_login_data";

    /**
     * 将结果码、错误信息和Intent填充到bundle中
     */
    public static void putServiceResult(Bundle bundle, int code, String errorMessage, Intent resultIntent) {
        // The bundle must be non-null; a null errorMessage or resultIntent is stored as a null
        // value under its key.
        bundle.putInt(KEY_CODE, code);
        bundle.putString(KEY_ERROR_MESSAGE, errorMessage);
        bundle.putParcelable(KEY_INTENT, resultIntent);
    }

    /**
     * 将登录信息添加到bundle中
     */
    public static void putLoginData(Bundle bundle, String mLoginData) {
        bundle.putString(KEY_LOGIN_DATA, mLoginData);
    }

    /**
     * 生成登录到新的从设备的Token
     *
     * @param loginParams 该参数的账号必须与系统当前账号一致
     * @return 登陆信息的Json String
     * @throws AccountAuthException 若当前设备无账户、账户不一致、passToken为空或请求失败，则抛出该异常
     */
    public static String requestSecondaryDeviceLoginData(LoginParams loginParams) throws AccountAuthException {
        // Both checks run before any account or token is read, so an exception from either stops
        // the request early.
        VerificationChecker.check();
        loginParams.validate();

        final AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(AccountSdkConfig.getApplicationContext());
        final Account account = accountManagerHelper.getCurrentAccount();

        // 当前账号必须存在且与请求的账号一致
        if (account == null || !TextUtils.equals(account.name, loginParams.accountName)) {
            Logger.warn(TAG, "requestSecondaryDeviceLoginData>>>request account is not same as current account");
            throw new AccountAuthException("request account is not same as current account");
        }

        String passToken = accountManagerHelper.getPassToken(account);
        // TextUtils.isEmpty rejects both a null token and an empty one.
        if (TextUtils.isEmpty(passToken)) {
            Logger.warn(TAG, "requestSecondaryDeviceLoginData>>>passToken is null");
            throw new AccountAuthException("passToken is null");
        }

        try {
            return accountInfoToJson(PassportApi.requestLoginInfo(new AccountRequest.Builder()
                    .setAccountName(account.name)
                    .setPassToken(passToken)
                    .build(), loginParams));
        } catch (IOException | AccessDeniedException | AuthFailedException e) {
            // These failures are wrapped with their cause but carry no intent, so the caller only
            // sees an error.
            Logger.error(TAG, "requestSecondaryDeviceLoginData>>>request login data err1:", e);
            throw new AccountAuthException(e);
        } catch (AuthException e) {
            // passToken已失效
            Logger.error(TAG, "requestSecondaryDeviceLoginData>>>request login data err2:", e);
            // An AuthException means the passToken was rejected, so the caller gets
            // INVALID_PASS_TOKEN, an add-account intent built with all-null arguments, and e.desc.
            throw new AccountAuthException(e.getMessage(),
                    AccountAuthException.ErrorCode.INVALID_PASS_TOKEN,
                    AccountManagerHelper.getInstance(AccountSdkConfig.getApplicationContext()).createAddAccountIntent(null, null, null),
                    e.desc,
                    null);
        }
    }
}
