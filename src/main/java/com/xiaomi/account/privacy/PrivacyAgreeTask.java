/*
 * Sends the user's agreement to the privacy policy for this device's ID once, on a background
 * thread, logging PrivacyApi failures instead of passing them on.
 */
package com.xiaomi.account.privacy;

import android.content.Context;
import android.os.AsyncTask;

import common.Logger;
import account2.SystemAccountDeviceIdManager;

public class PrivacyAgreeTask extends AsyncTask<Void, Void, Void> {

    private final Context context;

    public PrivacyAgreeTask(Context context) {
        // Holds the application context so a task that outlives its caller does not keep that
        // caller alive.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return agreePrivacy();
    }

    protected Void agreePrivacy(Void... params) {
        // Failures are only logged and never retried; the result is always null.
        try {
            PrivacyApi.agree(this.context, SystemAccountDeviceIdManager.getInstance().getDeviceId().id);
        } catch (PrivacyApi.PrivacyException e) {
            Logger.logWithCause("PrivacyAgreeTask", "fail when agree", e);
        } catch (PrivacyApi.TooFrequentException e) {
            Logger.logWithCause("PrivacyAgreeTask", "fail because too frequent", e);
        }
        return null;
    }
}
