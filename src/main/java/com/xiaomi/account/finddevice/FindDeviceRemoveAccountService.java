/*
 * Exposes a bound service whose single binder method removes the Xiaomi account for permitted
 * callers. removeAccount checks the calling UID, then hands the removal to a single-thread
 * executor and blocks the binder thread for up to 30 seconds waiting for the outcome. It returns
 * false when there is no account or when no true result has arrived in time. checkPermission
 * allows this app's own UID, and any UID whose name or one of whose packages is
 * com.xiaomi.finddevice or com.android.settings.
 */
package com.xiaomi.account.finddevice;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.xiaomi.account.logout.AccountLogout;
import com.xiaomi.accountsdk.account.IFindDeviceRemoveAccountService;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FindDeviceRemoveAccountService extends Service {
    private final String TAG = "FindDeviceRemoveAccount";
    /**
     * With one thread, removal requests from concurrent callers run one after another; being
     * static, the pool is shared by every service instance.
     */
    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(1);

    private IFindDeviceRemoveAccountService.Stub mStub = new IFindDeviceRemoveAccountService.Stub() {

        @Override
        public boolean removeAccount() {
            // Read while serving the binder call, so it gives the remote caller's UID.
            int callingUid = Binder.getCallingUid();
            if (!checkPermission(callingUid)) {
                String nameForUid = getPackageManager().getNameForUid(callingUid);
                Logger.info(TAG, "calling app : " +
                        nameForUid + " is not the app com.xiaomi.finddevice");
                // The SecurityException is passed back across the binder and thrown in the caller.
                throw new SecurityException("calling app : " + nameForUid + " is no permission");
            }

            Context context = getApplicationContext();
            Account acc = AccountManagerHelper.getInstance(context).getXiaomiAccount();
            if (acc == null) {
                Logger.info(TAG, "no xiaomi account");
                return false;
            }

            CountDownLatch latch = new CountDownLatch(1);
            // The one-element array lets the worker thread hand back its result. If the wait times
            // out or is interrupted, the default false is returned even if the removal later
            // succeeds.
            final boolean[] result = new boolean[1];

            THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    result[0] = AccountLogout.removeAccount(context, acc,
                            "micloudfind", null);
                    latch.countDown();
                }
            });

            try {
                // await returns true when the removal counted down within 30 seconds, and false
                // when the time ran out.
                boolean await = latch.await(30, TimeUnit.SECONDS);
                Logger.info(TAG, "wait result end, timeout=" + await);
            } catch (InterruptedException e) {
                Logger.warn(TAG, "wait result err", e);
            }

            return result[0];
        }
    };

    // Only this app, Find Device and Settings may remove the account
    private boolean checkPermission(int callingUid) {
        // The app's own UID passes without any package lookup.
        if (callingUid == getApplicationInfo().uid) {
            return true;
        }

        String nameForUid = getPackageManager().getNameForUid(callingUid);
        Logger.info(TAG, "checkPermission>>>nameForUid= " + nameForUid);
        if (TextUtils.equals(nameForUid, "com.xiaomi.finddevice") ||
                TextUtils.equals(nameForUid, "com.android.settings")) {
            return true;
        }

        // A UID can be shared by several packages, so a match on any one of them is enough; a null
        // or empty list denies the call.
        String[] pkgs = getPackageManager().getPackagesForUid(callingUid);
        Logger.info(TAG, "checkPermission>>>pkgs= " + Arrays.toString(pkgs));
        if (pkgs == null || pkgs.length == 0) {
            return false;
        }

        List<String> pkgsList = Arrays.asList(pkgs);

        return pkgsList.contains("com.xiaomi.finddevice")
                || pkgsList.contains("com.android.settings");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mStub;
    }
}
