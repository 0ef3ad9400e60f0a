package com.xiaomi.accountsdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Guards an activity against an intent whose extras can't be read: such an intent, sent to make
 * the activity throw while it reads them, is refused before the activity touches it.
 */
public class ParcelableAttackGuardian {
    private static final String TAG = "ParcelableAttackGuardian";

    /**
     * Whether all the extras of the activity's intent can be read.
     */
    public boolean safeCheck(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return true;
        }
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    extras.get(key);
                }
            }
            return true;
        } catch (RuntimeException e) {
            AccountLog.w(TAG, "unreadable intent extras", e);
            return false;
        }
    }
}
