package account.cloud;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.passport.AccountUrls;

import j8.PassportParams;

public abstract class LoginIntentHelper {
    /**
     * Builds a passport web view intent with the forget-password URL, default request options and
     * an extra created with true.
     */
    public static Intent createLoginIntent(Context context) {
        return PassportWebViewIntents.createWebViewIntent(context, new PassportParams.PassportParamsBuilder()
                .setForgetPasswordUrl(AccountUrls.forgetPasswordUrl).setRequestOptions(PassportParams.RequestOptionsParams.defaultOptions())
                .setFlagA(true).setExtra(PassportParams.ExtraParams.create(true)).setFlagB(true).build());
    }

}
