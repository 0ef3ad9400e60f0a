/*
 * Hands a SystemAccountAuthenticator's binder to clients that bind to this service. Android runs
 * onCreate before onBind, so mAuthenticator is set before any bind is served.
 */
package com.xiaomi.account.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.notify.SystemAccountAuthenticator;
import common.Logger;

public class XmAuthenticationService extends Service {

    private static final String TAG = "XmAuthenticationService";

    /**
     * Created once per service instance in onCreate.
     */
    private SystemAccountAuthenticator mAuthenticator;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i(TAG, "return the xm AccountAuthenticator binder");
        return mAuthenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new SystemAccountAuthenticator(this);
    }

}
