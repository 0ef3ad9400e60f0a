/*
 * Turns system locale and time-zone change broadcasts into calls to
 * AccountConfigHelper.onRegionOrLanguageChanged. A locale change sets the first flag and a
 * time-zone change sets the second.
 */
package com.xiaomi.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import accountconfig.AccountConfigHelper;

import common.Logger;

public class RegionOrLanguageChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "RegionOrLanguageChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OMNI", "onReceive: RegionOrLanguageChangedReceiver step1");
        String action = intent.getAction();
        Logger.log(TAG, "onReceive>>>action=" + action);
        // A null or empty action returns here. Any other action passes through the switch without
        // a matching case and only logs.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        switch (action) {
            case Intent.ACTION_LOCALE_CHANGED:
                AccountConfigHelper.onRegionOrLanguageChanged(true, false);
                break;
            case Intent.ACTION_TIMEZONE_CHANGED:
                AccountConfigHelper.onRegionOrLanguageChanged(false, true);
                break;
        }
        Log.i("OMNI", "onReceive: RegionOrLanguageChangedReceiver step6");
    }
}
