/*
 * Singleton that ties MiPush registration and alias subscription to the Xiaomi account on the
 * device. registerPushIfMainProcess registers only in the process named after the package and only
 * when an account exists, then routes push SDK logging to AccountLog; unregisterPush removes the
 * logger and unregisters. subscribeAccount, which throws when called on the main looper's thread,
 * sets a push alias built from the account name and the device id from CloudHelper. getHandler
 * lazily starts a background HandlerThread that later calls reuse.
 */
package com.xiaomi.account.push;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import account.cloud.CloudHelper;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import miui.accounts.ExtraAccountManager;
import miui.os.ProcessUtils;

public class AccountPushManager {
    private static final String TAG = "AccountPushManager";

    private static final String SAFE_ALIAS_PREFIX = "s_";

    private Context mContext;
    private HandlerThread mHandlerThread;
    private static AccountPushManager sInstance;

    public synchronized static AccountPushManager getInstance(Context context) {
        if (sInstance == null) {
            // Using the application context keeps the singleton from holding on to a caller's
            // Activity.
            sInstance = new AccountPushManager(context.getApplicationContext());
        }
        return sInstance;
    }

    protected AccountPushManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        mContext = context;
    }

    public Handler getHandler() {
        // Locks on the class object so concurrent first calls start only one thread; every call
        // still returns a new Handler on that thread's looper.
        synchronized (getClass()) {
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("AccountPushHandlerThread");
                mHandlerThread.start();
            }
        }
        return new Handler(mHandlerThread.getLooper());
    }

    /**
     * 仅在主进程且存在小米账号时注册推送。
     */
    public void registerPushIfMainProcess() {
        if (!isMainProcess()) {
            AccountLog.d(TAG, "not in main process, do nothing about Push Management. Bail.");
            return;
        }

        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        if (account == null) {
            AccountLog.d(TAG, "No account while account is required for push. Bail.");
            return;
        }
        MiPushClient.registerPush(mContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        setLogger();
    }

    public void unregisterPush() {
        unsetLogger();
        MiPushClient.unregisterPush(mContext);
    }

    protected void setLogger() {
        LoggerInterface newLogger = new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                // Entries reported with a Throwable are logged as errors, plain ones as debug.
                AccountLog.e(TAG, content, t);
            }

            @Override
            public void log(String content) {
                AccountLog.d(TAG, content);
            }
        };
        Logger.setLogger(mContext, newLogger);
    }

    protected void unsetLogger() {
        Logger.setLogger(mContext, null);
    }

    public void subscribeAccount() {
        // Checked first so a main-thread call fails before any account or device-id lookup.
        ensureNotOnMainThread();

        Account account = ExtraAccountManager.getXiaomiAccount(mContext);
        if (account == null) {
            AccountLog.d(TAG, "No account while account is required for push. Bail.");
            return;
        }
        String deviceUniqueID;
        try {
            // A device that raises IllegalDeviceException gets no alias at all.
            deviceUniqueID = CloudHelper.safeGetHashedDeviceId();
        } catch (IllegalDeviceException e) {
            AccountLog.e(TAG, "IllegalDeviceException, cann't subscribe push for account.", e);
            return;
        }

        String newAccountPushAlias = generateAliasForSafePush(deviceUniqueID, account);
        // The alias is null when the device id is empty, and then setAlias is skipped.
        if (!TextUtils.isEmpty(newAccountPushAlias)) {
            MiPushClient.setAlias(mContext, newAccountPushAlias, null);
        }
    }

    protected String generateAliasForSafePush(String deviceUniqueID, Account account) {
        String safeAlias = null;
        if (!TextUtils.isEmpty(deviceUniqueID)) {
            // For example, account name 123 and device id abc give "s_123_abc".
            safeAlias = String.format("%s%s_%s", SAFE_ALIAS_PREFIX, account.name, deviceUniqueID);
        }
        return safeAlias;
    }

    protected boolean checkSafeAlias(String alias) {
        // Accepts any non-empty alias carrying the "s_" prefix that generateAliasForSafePush adds,
        // so aliases made by this class pass.
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        return alias.startsWith(SAFE_ALIAS_PREFIX);
    }

    private boolean isMainProcess() {
        String processName = ProcessUtils.getProcessNameByPid(android.os.Process.myPid());
        // The main process is the one whose name equals the package name; a null process name
        // makes this false.
        return TextUtils.equals(processName, mContext.getPackageName());
    }

    private void ensureNotOnMainThread() {
        Looper looper = Looper.myLooper();
        // A thread with no looper, such as a plain worker thread, passes the check.
        if (looper != null && looper == mContext.getMainLooper()) {
            IllegalStateException exception = new IllegalStateException(
                    "calling this from your main thread can lead to deadlock");
            AccountLog.e(TAG, "calling this from your main thread can lead to deadlock and/or ANRs",
                    exception);
            throw exception;
        }
    }

}
