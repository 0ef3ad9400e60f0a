/*
 * Builds an Intent that opens the account help center URL in a passport web view; the private
 * constructor keeps the class from being instantiated.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.content.Intent;

import account.cloud.PassportWebViewIntents;
import com.xiaomi.accountsdk.account.URLs;

/**
 * 账号帮助中心
 */
public class AccountHelpCenterUtils {

    private AccountHelpCenterUtils() {
    }

    public static Intent getHelpCenterActivityIntent(Context context) {
        return PassportWebViewIntents.createWebViewIntentForUrl(context, URLs.URL_ACCOUNT_HELP_CENTER);
    }
}
