/*
 * Uploads a newly issued FCM token to the account cloud as device info, doing the work inside an
 * AccountInfoTask. It saves the register time first, then builds passport info for the
 * "deviceinfo" service and tries the upload. When authentication fails it refreshes the auth token
 * and retries once.
 */
package com.xiaomi.account.push;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import account.cloud.CloudHelper;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import common.Logger;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;
import task.AccountInfoTask;

/**
 * 处理FCM token上传等
 */
public class FcmPushAdapter extends PushMessageHandler {
    private static final String TAG = "FcmPushAdapter";

    @Override
    public void onRegisterSucceed(final Context context, final String token) {
        final Context appContext = context.getApplicationContext();
        AccountInfoTask.AccountInfoSource accountInfoSource = new AccountInfoTask.AccountInfoSource() {
            @Override
            public Void run() {
                // The time is saved before the passport check, so a missing passport still counts
                // as a registration for PushRegisterUtils.needRegister.
                PushRegisterUtils.saveRegisterTime(appContext, token);
                PassportInfo passportInfo = XMPassportInfo.build(appContext, "deviceinfo");
                if (passportInfo == null) {
                    Logger.info(TAG, "passportInfo is null");
                    return null;
                }

                Map<String, String> params = new HashMap<>();
                params.put("fcm_token", token);

                // 鉴权失败时作废passportInfo并重试一次
                for (int i = 0; i < 2; i++) {
                    // Set only on AuthFailedException. Success or any other failure ends the loop
                    // after one attempt, while an auth failure refreshes the token and goes round
                    // again; a second auth failure also ends it because i reaches 2.
                    boolean isUploadToken = false;
                    try {
                        Logger.info(TAG, "upload FCM Token: " + CloudHelper.uploadDeviceInfo(passportInfo, params));
                    } catch (IOException | AccessDeniedException | InvalidResponseException | ServerException e) {
                        Logger.error(TAG, "handleUploadFCMToken error", e);
                    } catch (AuthFailedException e) {
                        isUploadToken = true;
                        Logger.error(TAG, "handleUploadFCMToken error", e);

                        passportInfo.refreshAuthToken(appContext);
                    }

                    if (isUploadToken) {
                        continue;
                    }
                    break;
                }
                return null;
            }
        };
        new AccountInfoTask(accountInfoSource, null, null).start();
    }
}
