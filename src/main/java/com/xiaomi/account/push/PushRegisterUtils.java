/*
 * Keeps the time of the last push registration, in seconds, in device-protected preferences and
 * decides from it whether to register again. needRegister returns false without an account, and
 * true once the interval has passed or the saved time lies ahead of the clock.
 */
package com.xiaomi.account.push;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

public abstract class PushRegisterUtils {
    public static boolean needRegister(final Context context, long interval, boolean ignoreInterval) {
        Account account = AccountManagerHelper.getInstance(context).getAccount();
        if (account == null) {
            return false;
        }

        SharedPreferences sp = context.createDeviceProtectedStorageContext()
                .getSharedPreferences("push_register_config", Context.MODE_PRIVATE);

        if (ignoreInterval) {
            sp.edit().putLong("register_ts_sec", 0).commit();
        }

        // With interval 86400 and a saved time of 1000, a current time of 50000 gives 49000 and no
        // register, while 90000 gives 89000 and a register. The -interval default makes a missing
        // entry count as due.
        long registerTimeSec = sp.getLong("register_ts_sec", -interval);
        long timeSec = System.currentTimeMillis() / 1000;
        return (timeSec - registerTimeSec >= interval)
                || (timeSec < registerTimeSec);
    }

    public static void saveRegisterTime(final Context context, final String token) {
        SharedPreferences sp = context.createDeviceProtectedStorageContext()
                .getSharedPreferences("push_register_config", Context.MODE_PRIVATE);

        sp.edit().putLong("register_ts_sec", System.currentTimeMillis() / 1000).commit();

    }
}
