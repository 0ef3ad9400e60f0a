/*
 * Builds the intent for a web page opened from a notification. It sets up the embedded web view
 * with optional cookie clearing, closing after login, cookie and header filling, and no title. It
 * then pins the intent to one package, attaches the authenticator response and any caller extras,
 * and finally signs the intent through ActivityExportSafetyGuardian.
 */
package com.xiaomi.account.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.xiaomi.account.ui.PassportJsbWebViewActivity;
import com.xiaomi.accountsdk.utils.ActivityExportSafetyGuardian;
import com.xiaomi.passport.jsb.PassportJsbWebViewPageConfig;

/**
 * 用于生成从通知栏打开的Activity的Intent
 */
public class NotificationPageIntent {
    public static Intent get(Context context,
                             String url,
                             String sid,
                             boolean clearCookies,
                             Parcelable response,
                             Bundle extras) {
        Intent intent = PassportJsbWebViewActivity.makeIntent(
                context,
                new PassportJsbWebViewPageConfig.Builder().url(url)
                        .removeAllCookies(clearCookies)
                        .closeAfterLogin(true)
                        .cookieFillConfig(PassportJsbWebViewPageConfig.CookieFillConfig.create("https://.account.xiaomi.com/", true, null))
                        .headerFillConfig(PassportJsbWebViewPageConfig.HeaderFillConfig.create(true))
                        .actionBarConfig(PassportJsbWebViewPageConfig.ActionBarConfig.createNoTitle())
                        .build());

        intent.setPackage("com.xiaomi.account");
        // The response is stored under the AccountManager response key, so the opened page can
        // report a result back. A null response is put as it is.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        if (extras != null) {
            // Caller extras are merged after the response, so an extra with the same key replaces
            // it. All extras are in place before the signing step below.
            intent.putExtras(extras);
        }

        //签名
        ActivityExportSafetyGuardian.getInstance().sign(context, intent);
        return intent;
    }
}
