/*
 * Keeps the phone accounts found for the device's SIM subscriptions, loaded in the background by
 * an AccountInfoTask backed by PhoneAccountFetcher. Each load gets a fresh latch with a count of
 * one, released on success or on error. This lets getAccountWithTimeout block until the load ends
 * or the timeout passes, while getAccountBySubId just reads whatever list is cached.
 */
package passport.login;

import android.content.Context;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.data.PhoneAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import task.AccountInfoTask;

public class PhoneAccountCache {
    private static volatile PhoneAccountCache instance;
    private final Context context;

    private List<PhoneAccount> accounts;
    private CountDownLatch loadLatch;
    private final List listeners;

    public static PhoneAccountCache getInstance() {
        if (instance == null) {
            synchronized (PhoneAccountCache.class) {
                if (instance == null) {
                    instance = new PhoneAccountCache();
                }
            }
        }
        return instance;
    }

    private PhoneAccountCache() {
        context = XiaomiAccountApp.getApp();
        accounts = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    private synchronized void loadAccounts() {
        // A latch with a nonzero count means a load is still running, so no second task is started
        // and callers wait on the existing latch.
        if (null != loadLatch && 0 != loadLatch.getCount()) return;
        loadLatch = new CountDownLatch(1);
        new AccountInfoTask(new PhoneAccountFetcher(context, "passportapi"), new AccountInfoTask.AccountInfoCallback() {
            public void onAccountsLoaded(List accounts) {
                // The singleton instance is the same object the synchronized methods lock on, so
                // readers never see the list half replaced.
                synchronized (instance) {
                    PhoneAccountCache.this.accounts.clear();
                    PhoneAccountCache.this.accounts.addAll(accounts);
                }
                loadLatch.countDown();
            }

            @Override
            public void run(Object result) {
                onAccountsLoaded((List) result);
            }
        }, new AccountInfoTask.AccountInfoErrorCallback() {
            @Override
            public void run(Throwable throwable) {
                // On error the previous list is kept, and the latch is still released so that
                // waiters stop blocking.
                loadLatch.countDown();
            }
        }).start();
    }

    public PhoneAccount getAccountWithTimeout(int subId, long timeout) throws InterruptedException {
        loadAccounts();
        // If the wait times out, the lookup below uses the previous list, which is empty before
        // the first load completes, so null is returned.
        loadLatch.await(timeout, TimeUnit.MILLISECONDS);
        synchronized (this) {
            for (PhoneAccount info : accounts) {
                if (info.accountCertification.subId == subId) {
                    return info;
                }
            }
            return null;
        }
    }

    public void refresh() {
        loadAccounts();
    }

    public List getListeners() {
        return listeners;
    }

    public synchronized PhoneAccount getAccountBySubId(int subId) {
        for (PhoneAccount info : accounts) {
            if (info.accountCertification.subId == subId) {
                return info;
            }
        }
        return null;
    }
}
