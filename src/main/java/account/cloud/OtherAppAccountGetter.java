/*
 * Collects accounts signed in to other installed apps that expose the account-exchange service,
 * and resolves them into full account records. getOtherAppAccounts finds services answering the
 * exchange action and keeps only packages other than this app that are in a fixed allow list.
 * fetchAccounts then binds each one, asks it for its account and gathers the answers into a map
 * keyed by package. The accounts are grouped by userId, each group's phone masks are collected,
 * and the resulting userId-to-masks map is sent to AccountApi.queryAccountInfos. Missing services,
 * no allowed package or no answers all yield an empty list without calling AccountApi.
 */
package account.cloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.account.passportsdk.account_lib.IAccountExchangeService;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import common.Logger;
import task.AccountInfoTask;

public abstract class OtherAppAccountGetter {
    /**
     * Only packages in this set are ever bound; any other app answering the exchange action is
     * logged and skipped.
     */
    private static final Set<String> allowedPackages = new HashSet<String>() {
        {
            add("com.xiaomi.shop");
        }
    };

    public static Intent createExchangeIntent() {
        return new Intent("com.xiaomi.account.action.BIND_ACCOUNT_EXCHANGE_SERVICE");
    }

    /**
     * Returns null when no service resolves at all, but an empty set when services exist yet none
     * is allowed; both cases end in an empty result from getOtherAppAccounts.
     */
    private static Set<String> queryAllowedPackages(Context context) {
        Set<String> allowedPackages = new HashSet<>();
        Intent intent = createExchangeIntent();
        List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
        if (infos == null || infos.isEmpty()) {
            Logger.logMessage("OtherAppAccountGetter", "no service for " + intent);
            return null;
        }
        for (ResolveInfo info: infos) {
            if (!TextUtils.equals(context.getPackageName(), info.serviceInfo.packageName)) {
                Logger.logMessage("OtherAppAccountGetter", "service installed for " + info.serviceInfo.packageName);
                if (OtherAppAccountGetter.allowedPackages.contains(info.serviceInfo.packageName)) {
                    allowedPackages.add(info.serviceInfo.packageName);
                }
            }
        }
        return allowedPackages;
    }

    /**
     * Groups by userId, keeping first-seen order of groups and of entries within each group; each
     * account is compared with every existing group, so the work grows with the square of the
     * input size. Example: accounts for users A, B, A give [(A, [a1, a3]), (B, [b2])].
     */
    private static List<Pair<String, List<AccountInfo>>> groupByAccountName(List<AccountInfo> accountInfos) {
        List<Pair<String, List<AccountInfo>>> result = new ArrayList<>();
        for (AccountInfo accountInfo: accountInfos) {
            boolean hasGroup = false;
            for (Pair<String, List<AccountInfo>> group: result) {
                if (TextUtils.equals(accountInfo.userId, group.first)) {
                    group.second.add(accountInfo);
                    hasGroup = true;
                }
            }

            if (!hasGroup) {
                List<AccountInfo> group = new ArrayList<>();
                group.add(accountInfo);
                result.add(new Pair<>(accountInfo.userId, group));
            }
        }
        return result;
    }

    public static List<AccountInfo> getOtherAppAccounts(Context context) throws AuthFailedException, InvalidResponseException, IOException {
        Set<String> packages = queryAllowedPackages(context);
        if (packages == null) {
            return new LinkedList<>();
        }
        Map<String, AccountInfo> packageAccountMap = fetchAccounts(context, packages);
        List<Pair<String, AccountInfo>> packageAccountList = new ArrayList<>();
        for (Map.Entry<String, AccountInfo> entry: packageAccountMap.entrySet()) {
            String packageName = entry.getKey();
            AccountInfo accountInfo = entry.getValue();
            if (!TextUtils.isEmpty(packageName) && accountInfo != null) {
                packageAccountList.add(new Pair<>(packageName, accountInfo));
            }
        }
        List<AccountInfo> validAccounts = new ArrayList<>();
        for (Pair<String, AccountInfo> pair: packageAccountList) {
            validAccounts.add(pair.second);
        }
        // Each group's phone masks become one list, so a userId reported by two apps maps to two
        // masks in the query.
        List<Pair<String, List<AccountInfo>>> groups = groupByAccountName(validAccounts);
        Map<String, List<String>> groupedPhoneMaskInfoMap = new HashMap<>();
        for (Pair<String, List<AccountInfo>> group: groups) {
            List<String> phones = new ArrayList<>();
            for (AccountInfo accountInfo: group.second) {
                phones.add(accountInfo.phoneMask);
            }
            groupedPhoneMaskInfoMap.put(group.first, phones);
        }
        if (groupedPhoneMaskInfoMap.isEmpty()) {
            return new LinkedList<>();
        }
        return AccountApi.queryAccountInfos(groupedPhoneMaskInfoMap);
    }

    private static Map<String, AccountInfo> fetchAccounts(final Context context, Set<String> packages) {
        // One count per package; the result callback and the error callback each count down once,
        // so the outer wait can end early when every package has answered.
        CountDownLatch countDownLatch = new CountDownLatch(packages.size());
        // Filled from the callbacks; packages that return null or fail leave no entry.
        final Map<String, AccountInfo> results = new HashMap<>();
        for (final String packageName: packages) {
            new AccountInfoTask(new AccountInfoTask.AccountInfoSource() {
                @Override
                public AccountInfo run() throws RemoteException, InterruptedException {
                    Intent intent = createExchangeIntent();
                    intent.setPackage(packageName);
                    CountDownLatch latch = new CountDownLatch(1);
                    final IAccountExchangeService[] services = { null };
                    ServiceConnection connection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            Logger.logMessage("OtherAppAccountGetter", "bind service success " + packageName);
                            services[0] = IAccountExchangeService.Stub.asInterface(service);
                            latch.countDown();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // ignore
                        }
                    };
                    // A failed bind throws before the wait, so there is no connection to unbind;
                    // otherwise the finally block always unbinds, even when the remote call
                    // throws.
                    boolean success = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    if (!success) {
                        throw new IllegalStateException("bind failed " + intent);
                    }
                    try {
                        // The boolean from await is ignored: after five seconds without a
                        // connection, services[0] is still null and the task returns null instead
                        // of failing.
                        latch.await(5, TimeUnit.SECONDS);
                        IAccountExchangeService service = services[0];
                        // Passes this app's own package name to the remote service and returns
                        // whatever nullable account it reports.
                        return service == null ? null : service.getNullableAccount(context.getPackageName());
                    } finally {
                        context.unbindService(connection);
                    }
                }
            }, new AccountInfoTask.AccountInfoCallback() {
                public void handleAccount(AccountInfo accountInfo) {
                    Logger.logMessage("OtherAppAccountGetter", "get account from " + packageName + " -> " + accountInfo);
                    if (accountInfo != null) {
                        results.put(packageName, accountInfo);
                    }
                    countDownLatch.countDown();
                }

                @Override
                public void run(Object result) {
                    handleAccount((AccountInfo) result);
                }
            }, new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable e) {
                    Logger.logError("OtherAppAccountGetter", "get account error from " + packageName, e);
                    countDownLatch.countDown();
                }
            }).start();
        }

        try {
            // Waits at most ten seconds overall; on timeout or interruption the returned map holds
            // only the answers received by then.
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.logError("OtherAppAccountGetter", "wait interrupted", e);
        }

        return results;
    }
}
