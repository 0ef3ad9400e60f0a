package account.cloud;

import android.content.Context;

import com.xiaomi.account.config.notification.LoginPushJobService;

/**
 * The login reminder after a sign-in: with an account on the device its periodic job is stopped.
 */
public abstract class LoginPushHandler {

    public static void clearLoginPush(Context context) {
        LoginPushJobService.checkOrStartJobService(context);
    }
}
