/*
 * Clears the settings red dot when the login push notification is dismissed; the intent's contents
 * are not read, and nothing happens when the context is null.
 */
package com.xiaomi.account.config.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.Logger;

import account.cloud.SettingsRedDotHelper;

public class LoginPushNotificationDeleteReceiver extends BroadcastReceiver {

    private static final String TAG = "LoginPushNotifDelete";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null) {
            Logger.info(TAG, "Login push notification deleted, removing red dot");
            SettingsRedDotHelper.notifyRedDotRemoved(context);
        }
    }
}
