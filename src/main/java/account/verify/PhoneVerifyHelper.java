/*
 * Runs background tasks, built with DeviceQueryResults.RecommendTaskBuilder, on ExecutorUtil's
 * executor. One task fetches the phone-verification state and another reports reminder clicks, and
 * a fixed action is broadcast when that state changes. queryVerifyPhoneInfo parses the server's
 * data object into PhoneVerifyInfo, and its callback hands the result to PhoneVerifyManager;
 * international builds skip the query. reportNotifyClick does not return its request outcome to
 * callers.
 */
package account.verify;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.passport.utils.ExecutorUtil;

import account.cloud.BuildInfo;
import account.tasks.DeviceQueryResults;
import account.verify.PhoneVerifyManager.PhoneVerifyInfo;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhoneVerifyHelper {

    public static void queryVerifyPhoneInfo() {
        if (BuildInfo.isInternationalBuild) {
            return;
        }
        new DeviceQueryResults.RecommendTaskBuilder().setSource(new DeviceQueryResults.RecommendSource() {
            @Override
            public PhoneVerifyInfo run() {
                PassportInfo passportInfo = XMPassportInfo.build(AccountSdkConfig.getApplicationContext(), "passportapi");
                if (passportInfo == null) {
                    Logger.info("PhoneVerifyHelper", "queryVerifyPhoneInfo>>>passportInfo is empty");
                    return null;
                }
                // 鉴权失败时刷新凭据后重试，最多请求 2 次
                for (int i = 0; i < 2; i++) {
                    try {
                        String response = AccountApi.getVerifyPhoneInfo(passportInfo);
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a present code of 0 counts as success; otherwise null is returned
                        // without a retry.
                        if (!jsonObject.has("code") || jsonObject.getInt("code") != 0) {
                            return null;
                        }
                        if (jsonObject.has("data")) {
                            return PhoneVerifyInfo.parse(jsonObject.getJSONObject("data"));
                        }
                    } catch (InvalidResponseException | IOException | AccessDeniedException | JSONException e) {
                        Logger.info("PhoneVerifyHelper", "queryVerifyPhoneInfo>>>err msg:" + e.getMessage());
                    } catch (AuthFailedException e) {
                        Logger.info("PhoneVerifyHelper", "queryVerifyPhoneInfo>>>authentication err msg:" + e.getMessage());
                        passportInfo.refreshAuthToken(AccountSdkConfig.getApplicationContext());
                        continue;
                    }
                    break;
                }

                return null;
            }
        }).setCallback(new DeviceQueryResults.RecommendCallback() {
            public void saveInfo(PhoneVerifyInfo info) {
                PhoneVerifyManager.getInstance().setPhoneVerifyInfo(info);
            }

            @Override
            public void run(Object info) {
                // The callback receives the source's result as Object, so the cast relies on the
                // source above returning PhoneVerifyInfo.
                saveInfo((PhoneVerifyInfo) info);
            }
        }).build().executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * @param type 1:首页提醒、2:密保手机提醒、3:密保引导提醒
     */
    public static void reportNotifyClick(int type) {
        new DeviceQueryResults.RecommendTaskBuilder().setSource(new DeviceQueryResults.RecommendSource() {
            @Override
            public Integer run() {
                PassportInfo passportInfo = XMPassportInfo.build(AccountSdkConfig.getApplicationContext(), "passportapi");
                if (passportInfo == null) {
                    Logger.info("PhoneVerifyHelper", "reportNotifyClick>>>passportInfo is empty");
                    // Zero marks that no credentials could be built; 1 is returned even when the
                    // report request below threw.
                    return 0;
                }
                try {
                    AccountApi.reportNotifyClick(passportInfo, type);
                } catch (InvalidResponseException | IOException | AccessDeniedException | AuthFailedException e) {
                    e.printStackTrace();
                    Logger.info("PhoneVerifyHelper", "reportNotifyClick>>>err msg:" + e.getMessage());
                }
                return 1;
            }
        }).build().executeOnExecutor(ExecutorUtil.getExecutor());
    }

    public static void notifyVerifyPhoneInfoChanged() {
        // The intent carries no extras; receivers registered for this action re-read
        // PhoneVerifyManager.
        Intent intent = new Intent("com.xiaomi.account.account_verify_phone_info_changed");
        Context context = AccountSdkConfig.getApplicationContext();
        context.sendBroadcast(intent);
    }
}
