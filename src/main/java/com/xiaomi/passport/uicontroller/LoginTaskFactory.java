package com.xiaomi.passport.uicontroller;

import android.content.Context;

import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.passport.utils.ExecutorUtil;

/**
 * Starts the password sign-in and its second step in the background; see {@link LoginFutures}.
 */
public class LoginTaskFactory {
    private LoginTaskFactory() {
    }

    public static LoginTaskFactory getInstance(Context context) {
        return new LoginTaskFactory();
    }

    public LoginFutures.PasswordTask passwordLogin(final PasswordLoginParams params,
            LoginFutures.PasswordCallback callback) {
        LoginFutures.PasswordTask task = new LoginFutures.PasswordTask(() -> DeviceIdHelper.loginByPassword(params),
                callback);
        ExecutorUtil.getExecutor().execute(task);
        return task;
    }

    public LoginFutures.Step2Task step2Login(final Step2LoginParams params, LoginFutures.Step2Callback callback) {
        LoginFutures.Step2Task task = new LoginFutures.Step2Task(() -> DeviceIdHelper.loginByStep2(params), callback);
        ExecutorUtil.getExecutor().execute(task);
        return task;
    }
}
