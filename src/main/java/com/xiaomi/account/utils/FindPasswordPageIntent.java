/*
 * Builds an intent for the passport JSB web view. It opens the password recovery URL with no
 * title, clears all cookies, fills headers, and closes the page after a login.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.ui.PassportJsbWebViewActivity;
import com.xiaomi.passport.Constants;
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig;

public class FindPasswordPageIntent {
    public static Intent get(Context context) {
        PassportJsbWebViewPageConfig config = new PassportJsbWebViewPageConfig.Builder()
                .url(Constants.PASSWORD_RECOVERY_URL)
                .actionBarConfig(PassportJsbWebViewPageConfig.ActionBarConfig.createNoTitle())
                .removeAllCookies(true)
                .headerFillConfig(PassportJsbWebViewPageConfig.HeaderFillConfig.create(true))
                .closeAfterLogin(true)
                .build();
        return PassportJsbWebViewActivity.makeIntent(context, config);
    }
}
