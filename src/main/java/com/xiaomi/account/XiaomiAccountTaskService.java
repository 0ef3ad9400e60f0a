package com.xiaomi.account;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.account.utils.BitmapUtils;
import com.xiaomi.account.utils.SysHelper;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.data.XMPassportInfo;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import account.cloud.CloudHelper;
import common.Logger;

/**
 * Fetches the signed-in account's data from the server on a worker thread, keeps it in the
 * account's user data and tells the screens by broadcast. It also uploads this device's details.
 */
public class XiaomiAccountTaskService extends IntentService {
    private static final String TAG = "XiaomiAccountTaskService";
    private static final String ACTION_QUERY_USER_DATA = "query_user_data";
    private static final String ACTION_QUERY_USER_SECURITY_DATA = "query_user_security_data";
    private static final String ACTION_QUERY_USER_TWO_FACTOR_AUTH = "query_user_two_factor_auth";
    private static final String ACTION_QUERY_USER_PASSWORD = "query_user_password";
    private static final String ACTION_UPLOAD_DEVICE_INFO = "upload_device_info";
    private static final String EXTRA_DEVICE_INFO = "device_info";

    public XiaomiAccountTaskService() {
        super(TAG);
    }

    public static void startQueryUserData(Context context) {
        start(context, ACTION_QUERY_USER_DATA);
    }

    public static void startQueryUserSecurityData(Context context) {
        start(context, ACTION_QUERY_USER_SECURITY_DATA);
    }

    public static void startQueryUserTwoFactorAuth(Context context) {
        start(context, ACTION_QUERY_USER_TWO_FACTOR_AUTH);
    }

    public static void startQueryUserPassword(Context context) {
        start(context, ACTION_QUERY_USER_PASSWORD);
    }

    public static void startUploadDeviceInfo(Context context, HashMap<String, String> deviceInfo) {
        Intent intent = new Intent(context, XiaomiAccountTaskService.class).setAction(ACTION_UPLOAD_DEVICE_INFO);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        context.startService(intent);
    }

    private static void start(Context context, String action) {
        context.startService(new Intent(context, XiaomiAccountTaskService.class).setAction(action));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AccountManagerHelper helper = AccountManagerHelper.get(this);
        Account account = helper.getXiaomiAccount();
        if (intent == null || account == null) {
            Logger.info(TAG, "no account, nothing to do");
            return;
        }
        String action = intent.getAction();
        if (ACTION_QUERY_USER_PASSWORD.equals(action)) {
            // The sign-in stores whether the account has a password.
            Intent result = new Intent("com.xiaomi.action.USER_PASS_RESULT").setPackage(getPackageName());
            result.putExtra("has_password", Boolean.parseBoolean(helper.getUserData(account, AccountManagerHelper.USER_DATA_HAS_PASSWORD)));
            sendBroadcast(result);
        } else if (ACTION_UPLOAD_DEVICE_INFO.equals(action)) {
            uploadDeviceInfo((Map) intent.getSerializableExtra(EXTRA_DEVICE_INFO));
        } else if (queryUserData(helper, account)) {
            // The core info carries the security details too, so each query sends its own change.
            if (ACTION_QUERY_USER_SECURITY_DATA.equals(action)) {
                sendBroadcast(new Intent("com.xiaomi.account.account_verify_phone_info_changed").setPackage(getPackageName()));
            } else if (ACTION_QUERY_USER_TWO_FACTOR_AUTH.equals(action)) {
                sendBroadcast(new Intent("com.xiaomi.action.INTERNAL_XIAOMI_TWO_FACTOR_CHANGED").setPackage(getPackageName()));
            }
        }
    }

    /**
     * Stores the user name, avatar, email, phone and two-step state of the server's answer and sends
     * XIAOMI_USER_INFO_CHANGED. False, with nothing stored, when the server gave no answer.
     */
    private boolean queryUserData(AccountManagerHelper helper, Account account) {
        XiaomiUserCoreInfo info = SysHelper.queryXiaomiUserCoreInfo(this, XMPassportInfo.build(this, "passportapi"),
                Arrays.asList(XiaomiUserCoreInfo.Flag.BASE_INFO, XiaomiUserCoreInfo.Flag.BIND_ADDRESS,
                        XiaomiUserCoreInfo.Flag.SETTING_INFO));
        if (info == null) {
            return false;
        }
        helper.setUserData(account, "acc_user_name", info.userName);
        helper.setUserData(account, "acc_user_email", info.emailAddress);
        helper.setUserData(account, "acc_user_phone", info.safePhone);
        // The phones that the account's identity can be checked with (the phone verification pages list them).
        helper.setUserData(account, "acc_user_phone_list", TextUtils.isEmpty(info.safePhone) ? null
                : new JSONArray().put(info.safePhone).toString());
        // The security page shows the two-step switch by this state ("1" on, "0" off).
        helper.setUserData(account, "acc_two_factor_auth_status", info.twoFactorAuth ? "1" : "0");
        String avatarUrl = info.avatarAddress;
        if (!TextUtils.isEmpty(avatarUrl) && !avatarUrl.equals(helper.getUserData(account, "acc_avatar_url"))) {
            String fileName = BitmapUtils.saveUserAvatarByUrl(this, avatarUrl, account.name);
            if (fileName != null) {
                helper.setUserData(account, "acc_avatar_url", avatarUrl);
                helper.setUserData(account, "acc_avatar_file_name", fileName);
            }
        }
        sendBroadcast(new Intent("com.xiaomi.action.XIAOMI_USER_INFO_CHANGED").setPackage(getPackageName()));
        return true;
    }

    private void uploadDeviceInfo(Map deviceInfo) {
        try {
            CloudHelper.uploadDeviceInfo(XMPassportInfo.build(this, "passportapi"), deviceInfo);
        } catch (Exception e) {
            Logger.error(TAG, "upload device info failed", e);
        }
    }
}
