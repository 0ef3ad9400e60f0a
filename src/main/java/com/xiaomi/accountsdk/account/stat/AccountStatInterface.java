package com.xiaomi.accountsdk.account.stat;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

/**
 * Where the account code sends its statistics. Until the app sets an instance (it does so only where
 * statistics are on), every call goes to one that drops it; an instance overrides the calls it handles.
 */
public abstract class AccountStatInterface {
    private static volatile AccountStatInterface sInstance = new AccountStatInterface() {
    };

    public static AccountStatInterface getInstance() {
        return sInstance;
    }

    public static void setInstance(AccountStatInterface instance) {
        sInstance = instance;
    }

    /** The url without its query, the part that names the request; empty for an empty url. */
    public static String dropUnusedUrlParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque() || uri.getScheme() == null) {
            return url;
        }
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    public void init() {
    }

    public void enableNetworkAccess(Context context) {
    }

    public void statHttpEvent(String url, long timeCost) {
    }

    public void statHttpEvent(String url, Exception e) {
    }

    public void statEvent(String event, Object... params) {
    }

    public void statEvent(String event, Map<String, Object> map) {
    }

    public void statEventWithTip(String tip, String event, Object... params) {
    }

    public void statEventWithTip(String tip, String event, Map<String, Object> map) {
    }

    public void trackNetAvailable(NetStatParam param) {
    }

    public void statCountEvent(String category, String event) {
    }

    public void statCountEvent(String category, String event, Map<String, String> params) {
    }

    public void statPageStart(Activity activity, String pageName) {
    }

    public void statPageEnd() {
    }
}
