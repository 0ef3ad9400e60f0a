/*
 * Exposes methods to page script in a web view through @JavascriptInterface. Script can ask for
 * the night-mode setting, the default locale and whether the hosting activity's action bar is
 * showing, and it can close that activity. The activity given at construction is the shared state
 * behind closeWebview and hasActionBar.
 */
package com.xiaomi.account.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.xiaomi.accountsdk.utils.UIUtils;
import com.xiaomi.passport.deeplink.WebAppInterface;

import java.util.Locale;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.AppCompatActivity;

public class AccountWebAppInterface implements WebAppInterface {
    public static final String ACCOUNT_API = "account_api";

    /**
     * Hosting activity; it is finished by closeWebview and inspected by hasActionBar, and both
     * skip their work when it is null.
     */
    private Activity activity;

    public AccountWebAppInterface(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public boolean isNightMode() {
        return isSystemNightMode(activity);
    }

    public static boolean isSystemNightMode(Context context) {
        return UIUtils.isSystemNightMode(context);
    }

    @JavascriptInterface
    public void closeWebview() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Joins language and country with an underscore, so an English/US default gives en_US. With no
     * country, only the language, such as en, is returned.
     */
    @JavascriptInterface
    public String getLocale() {
        Locale l = Locale.getDefault();
        String language = l.getLanguage();
        String country = l.getCountry();
        if (!TextUtils.isEmpty(country)) {
            language = String.format("%s_%s", language, country);
        }
        return language;
    }

    /**
     * Reports false when the activity is null, is not a miuix AppCompatActivity, or has no action
     * bar; otherwise it reports whether that bar is currently showing.
     */
    @JavascriptInterface
    public boolean hasActionBar() {
        boolean hasActionBar = false;
        if (activity != null && activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getAppCompatActionBar();
            if (actionBar != null) {
                hasActionBar = actionBar.isShowing();
            }
        }
        return hasActionBar;
    }

    /**
     * Constant false for every script caller.
     */
    @JavascriptInterface
    public boolean isBrowser() {
        return false;
    }
}
