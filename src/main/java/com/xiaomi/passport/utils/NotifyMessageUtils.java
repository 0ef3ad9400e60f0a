/*
 * Returns a notification in the device's current locale. When the stored locale already matches,
 * the input is returned unchanged. Otherwise a localized copy is requested from the server, and
 * the original is used when that request returns null.
 */
package com.xiaomi.passport.utils;

import android.text.TextUtils;

import app.util.LocaleUtils;

import com.xiaomi.accountsdk.account.AccountApi;

import common.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotifyMessageUtils {

    private static final String TAG = "NotifyAccountLoginAbnormal";

    public static JSONObject localizeNotification(JSONObject latestNotification) throws JSONException {

        String locale = LocaleUtils.getLocaleString(Locale.getDefault());

        if (TextUtils.equals(latestNotification.optString("locale"), locale)) {
            return latestNotification;
        }

        JSONObject newNotification = AccountApi.requestNotificationByLocale(
                latestNotification.getString("userId"),
                latestNotification.optString("loginDevice"),
                locale, latestNotification.optString("devId")
        );
        if (newNotification != null) {
            Logger.logMessage(TAG, "tryRequestNotifyMsgByLocal>>>get notification content by locale");
            // The original's "uri" is copied onto the fetched notification; getString throws
            // JSONException if the original has no uri.
            newNotification.put("uri", latestNotification.getString("uri"));
        }

        return newNotification != null ? newNotification : latestNotification;
    }
}
