/*
 * Bound service that returns the binder of an account authenticator to clients.
 */
package com.xiaomi.passport.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notify.SystemAccountAuthenticator;
import common.Logger;

public class OwnAppXiaomiAccountAuthenticatorService extends Service {

    private static final String TAG = "OwnAppXiaomiAccountAuthenticatorService";

    private SystemAccountAuthenticator mAuthenticator;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "return the AccountAuthenticator binder of package: " + getPackageName());
        // Android calls onCreate before onBind, so the authenticator is already built by this
        // point.
        return mAuthenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new SystemAccountAuthenticator(this);
    }
}
