/*
 * Binds an account-exchange binder that hands out and adds no accounts. getNullableAccount returns
 * null for every package, and tryAddAccount only logs the calling uid and package name.
 */
package com.xiaomi.account.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.xiaomi.account.passportsdk.account_lib.IAccountExchangeService;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

public class SystemAccountExchangeService extends Service {

    private static final String TAG = "SystemAccountExchangeService";

    private IAccountExchangeService.Stub mBinder;

    @Override
    public IBinder onBind(Intent intent) {

        // The binder is created on first bind and then reused, so every client of this service
        // instance shares one stub.
        if (mBinder == null) {
            mBinder = new ExchangeBinder();
        }

        return mBinder;
    }

    private class ExchangeBinder extends IAccountExchangeService.Stub {

        private AccountManagerHelper accountManager;

        public ExchangeBinder() {
            accountManager = AccountManagerHelper.getInstance(SystemAccountExchangeService.this);
        }

        @Override
        public AccountInfo getNullableAccount(String packageName) {
            Logger.log(TAG, "not support get account for other apps");

            return null;
        }

        @Override
        public void tryAddAccount(AccountInfo account, String pkgName) {
            // Nothing is added; this log line is the only effect.
            Logger.log(TAG, "tryAddAccount uid=" + Binder.getCallingUid() + ", pkg=" + pkgName);
        }
    }
}
