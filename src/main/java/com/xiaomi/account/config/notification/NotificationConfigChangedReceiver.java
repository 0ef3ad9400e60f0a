/*
 * On the account config changed broadcast, re-runs the login push job check so the job is
 * scheduled or cancelled to match the current state.
 */
package com.xiaomi.account.config.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationConfigChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.xiaomi.account.account_config_info_changed")) {
            LoginPushJobService.checkOrStartJobService(context);
        }
    }
}
