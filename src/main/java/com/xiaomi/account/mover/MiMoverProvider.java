package com.xiaomi.account.mover;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.provider.Settings;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import f8.UserDataKeys;

import common.Logger;

import account.cloud.UserAgreementRequester;
import account.cloud.XiaomiAccountManagerHelper;

public class MiMoverProvider extends ContentProvider {
    private static final String TAG = "MiMoverProvider";
    private final String AUTHORITY = "com.xiaomi.account.mover.MiMoverProvider";
    private final String METHOD_QUERY = "queryInfo";
    private final String METHOD_INSERT = "insertInfo";
    private final String GET_CTA_STATUS = "getCtaStatus";
    private final String CTA_STATUS = "ctaStatus";
    private final String STATE_CODE = "key_state_code";
    private final String STATE_CODE_SUCCESS = "0";
    private final String STATE_CODE_NO_ACCOUNT = "400";
    private final String STATE_CODE_HAS_ACCOUNT = "403";
    private final String STATE_CODE_EXTRA_NULL = "401";
    private final String STATE_CODE_UNEXPECTED_METHOD = "402";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_DATA = "user_data";

    @Override
    public boolean onCreate() {
        Logger.info(TAG, "create");
        AccountManagerHelper.initialize(getContext(), true);
        return true;
    }

    @Override
    public Bundle call(String authority, String method, String arg, Bundle extras) {
        return call(method, arg, extras);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info(TAG, "call " + method + ", " + arg);
        final AccountManagerHelper accountManagerHelper = AccountManagerHelper.get(getContext());
        switch (method) {
            case METHOD_QUERY: {
                Bundle result = new Bundle();
                Account account = accountManagerHelper.getXiaomiAccount();
                if (account == null) {
                    Logger.info(TAG, "account is null");
                    result.putString(STATE_CODE, STATE_CODE_NO_ACCOUNT);
                    return result;
                }
                String userId = account.name;
                String password = accountManagerHelper.getPassword(account);
                result.putString(KEY_USER_ID, userId);
                result.putString(KEY_PASSWORD, password);

                Bundle userData = new Bundle();
                for (String key : UserDataKeys.getKeys(getContext())) {
                    String value = XiaomiAccountManagerHelper.getUserDataForAccount(accountManagerHelper, account, key);
                    userData.putString(key, value);
                }
                result.putBundle(KEY_USER_DATA, userData);
                result.putString(STATE_CODE, STATE_CODE_SUCCESS);
                Logger.info(TAG, "query success: " + result.keySet());
                return result;
            }
            case METHOD_INSERT: {
                Bundle result = new Bundle();
                if (extras == null) {
                    Logger.info(TAG, "insert failed, bundle is null");
                    result.putString(STATE_CODE, STATE_CODE_EXTRA_NULL);
                    return result;
                }
                Account account = accountManagerHelper.getXiaomiAccount();
                if (account != null) {
                    Logger.info(TAG, "account is not null, skip");
                    result.putString(STATE_CODE, STATE_CODE_HAS_ACCOUNT);
                    return result;
                }
                PersistableBundle persistableBundle = new PersistableBundle();

                persistableBundle.putString(KEY_USER_ID, extras.getString(KEY_USER_ID));
                persistableBundle.putString(KEY_PASSWORD, extras.getString(KEY_PASSWORD));

                boolean isDeviceNotProvisioned = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 1) == 0;
                if (isDeviceNotProvisioned) {
                    AccountInfo info = new AccountInfo.Builder().userId(extras.getString(KEY_USER_ID)).build();
                    accountManagerHelper.saveAccountInfo(info);
                }

                PersistableBundle userData = new PersistableBundle();
                BaseBundle bundle = extras.getBundle(KEY_USER_DATA);
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        if (value instanceof String) {
                            userData.putString(key, bundle.getString(key));
                        }
                    }
                }
                persistableBundle.putPersistableBundle(KEY_USER_DATA, userData);
                Logger.info(TAG, "restore with " + persistableBundle.keySet());
                MiMoverDelayJobService.schedule(getContext(), 1000, persistableBundle);
                result.putString(STATE_CODE, STATE_CODE_SUCCESS);
                Logger.info(TAG, "schedule refresh token job service");
                return result;
            }
            case GET_CTA_STATUS: {
                Bundle result = new Bundle();
                boolean isCta = UserAgreementRequester.isUserAgreed(getContext());
                Logger.info(TAG, "MiMoverProvider>>>isAgreedCta:" +isCta);
                result.putBoolean(CTA_STATUS,isCta);
                return result;
            }
            default: {
                Logger.info(TAG, "unexpected method: " + method);
                Bundle result = new Bundle();
                result.putString(STATE_CODE, STATE_CODE_UNEXPECTED_METHOD);
                return result;
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
