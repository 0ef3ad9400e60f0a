package account.cloud;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.passport.AccountUrls;

import j8.PassportParams;

public abstract class LoginIntentHelper {
    /**
     * Builds a passport web view intent for the forget-password page, with default request
     * options; the page starts with no cookies and gets the activator-token header.
     */
    public static Intent createLoginIntent(Context context) {
        return PassportWebViewIntents.createWebViewIntent(context, new PassportParams.PassportParamsBuilder()
                .setUrl(AccountUrls.forgetPasswordUrl).setRequestOptions(PassportParams.RequestOptionsParams.createDefault())
                .setRemoveAllCookies(true).setHeaderParams(PassportParams.HeaderParams.create(true)).build());
    }

}
