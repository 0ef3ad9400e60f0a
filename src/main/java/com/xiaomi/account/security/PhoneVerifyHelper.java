/*
 * Runs the network calls behind the phone verification feature on a shared executor and announces
 * changes by broadcast. queryVerifyPhoneInfo fetches the server state, parses it into
 * PhoneVerifyInfo and hands the result to PhoneVerifyManager. On any failure that result is null.
 * reportVerifyPhoneClickNotifyType sends which reminder the user closed, without retry or result
 * handling. The CLICK_TYPE values are the codes passed to that report.
 */
package com.xiaomi.account.security;

import android.content.Intent;

import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.account.task.SimpleAsyncTask;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.ExecutorUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机状态收集
 */
public class PhoneVerifyHelper {

    private static final String TAG = "PhoneVerifyHelper";

    // 验证手机信息数据状态变化广播
    public static final String ACCOUNT_PHONE_VERIFY_INFO_CHANGED = "com.xiaomi.account.account_verify_phone_info_changed";

    // 点击首页红点
    public static final int CLICK_TYPE_HOME_PAGE_REMINDER = 1;

    // 点击设置引导红点
    public static final int CLICK_TYPE_SECURITY_REMINDER = 2;

    // 点击关闭引导按钮
    public static final int CLICK_TYPE_CLOSE_SECURITY_GUIDE = 3;

    public static void queryVerifyPhoneInfo() {
        (new SimpleAsyncTask.Builder<PhoneVerifyManager.PhoneVerifyInfo>())
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<PhoneVerifyManager.PhoneVerifyInfo>() {
                    @Override
                    public PhoneVerifyManager.PhoneVerifyInfo run() {
                        XMPassportInfo passportInfo = XMPassportInfo.build(XMPassportSettings.getApplicationContext(),
                                "passportapi");
                        // A null passport info yields a null result, which still reaches the
                        // post-execute step.
                        if (passportInfo == null) {
                            AccountLog.i(TAG, "queryVerifyPhoneInfo>>>passportInfo is empty");
                            return null;
                        }

                        // 仅在鉴权失败时刷新 token 后重试
                        for (int i = 0; i < 2; i++) {
                            try {
                                String phoneUserInfo = XMPassport.queryVerifyPhoneInfo(passportInfo);
                                JSONObject jsonObject = new JSONObject(phoneUserInfo);
                                // A response without a code is treated as -1, a failure.
                                int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                                if (code == 0 && jsonObject.has("data")) {
                                    return PhoneVerifyManager.PhoneVerifyInfo.parseAndCreate(jsonObject.getJSONObject("data"));
                                }
                                break;
                            } catch (InvalidResponseException | JSONException | IOException | AccessDeniedException e) {
                                AccountLog.w(TAG, "queryVerifyPhoneInfo>>>err msg:" + e.getMessage());
                                break;
                            } catch (AuthenticationFailureException e) {
                                AccountLog.w(TAG, "queryVerifyPhoneInfo>>>authentication err msg:" + e.getMessage());
                                passportInfo.refreshAuthToken(XMPassportSettings.getApplicationContext());
                            }
                        }
                        return null;
                    }
                }).setOnPostExecuteRunnable(new SimpleAsyncTask.OnPostExecuteRunnable<PhoneVerifyManager.PhoneVerifyInfo>() {
            @Override
            public void run(PhoneVerifyManager.PhoneVerifyInfo result) {
                // Runs for null results too; null drops the manager's cached info, so its flags
                // read false and the URL empty.
                PhoneVerifyManager.getInstance().setPhoneVerifyInfo(result);
            }
        }).build().executeOnExecutor(ExecutorUtil.getExecutor());
    }

    public static void reportVerifyPhoneClickNotifyType(final int type) {
        (new SimpleAsyncTask.Builder<Integer>())
                .setDoInBackgroundRunnable(new SimpleAsyncTask.DoInBackgroundRunnable<Integer>() {
                    @Override
                    public Integer run() {
                        // Errors are logged and not retried; nothing reads the return value, 0
                        // without passport info and 1 otherwise, even after a failed report.
                        XMPassportInfo passportInfo = XMPassportInfo.build(XMPassportSettings.getApplicationContext(),
                                "passportapi");
                        if (passportInfo == null) {
                            AccountLog.i(TAG, "reportNotifyClick>>>passportInfo is empty");
                            return 0;
                        }
                        try {
                            XMPassport.reportVerifyPhoneClickNotifyType(passportInfo, type);
                        } catch ( InvalidResponseException | IOException | AccessDeniedException
                                | AuthenticationFailureException e) {
                            e.printStackTrace();
                            AccountLog.w(TAG, "reportNotifyClick>>>err msg:" + e.getMessage());
                        }
                        return 1;
                    }
                }).build().executeOnExecutor(ExecutorUtil.getExecutor());
    }

    public static void sendVerifyPhoneInfoChangedBroadcast() {
        // Sent through the application context with no permission, so any registered receiver gets
        // it.
        Intent intent = new Intent(ACCOUNT_PHONE_VERIFY_INFO_CHANGED);
        XMPassportSettings.getApplicationContext().sendBroadcast(intent);
    }
}
