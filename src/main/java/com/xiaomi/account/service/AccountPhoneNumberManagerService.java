/*
 * A bound service hands each client a binder stub that answers phone-number queries: account
 * certifications, plain phone numbers, SIM info, the service version, and invalidation of a cached
 * certification. Each asynchronous query logs a request id and checks the network gate, non-null
 * arguments, that the claimed package belongs to the calling uid, and the sid whitelist. A failed
 * check replies through the response callback with code 103, 101 or 100. When all checks pass, the
 * work is queued on a shared three-thread pool. The worker builds sources from the flag, runs them
 * with the binder identity cleared, and returns the array in a Bundle under resultKey after the
 * binder method has already returned.
 */
package com.xiaomi.account.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import app.phone.ActivationAccountCertificationFetcher;
import app.phone.ActivationPhoneNumberObtainer;
import app.whitelist.AppWhiteListManager;

import account.cloud.BuildInfo;
import account.cloud.NetworkEnableHelper;
import common.Logger;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.AccountCertificationCache;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.procedure.AccountPhoneNumberSourceFlag;
import com.xiaomi.phonenum.procedure.cert.AccountCertificationFetchHelper;
import com.xiaomi.phonenum.procedure.cert.IAccountCertificationFetcher;
import com.xiaomi.phonenum.procedure.cert.OperatorAccountCertificationFetcher;
import com.xiaomi.phonenum.procedure.phone.IPhoneNumberObtainer;
import com.xiaomi.phonenum.procedure.phone.Line1PhoneNumberObtainer;
import com.xiaomi.phonenum.procedure.phone.PhoneNumberObtainHelper;
import com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService;
import com.xiaomi.phonenum.service.IAccountPhoneNumberResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class AccountPhoneNumberManagerService extends Service {
    /**
     * Value handed back unchanged by getVersion; the call itself does no checks.
     */
    private static final int ACCOUNT_PHONE_NUMBER_SERVICE_VERSION = 1;
    private static final String TAG = "AccountPhoneNumberManagerService";

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new stub over the application context, while the executor and
        // request counter are static and shared by every stub.
        return new AccountPhoneNumberManagerStub(this.getApplicationContext());
    }

    static class AccountPhoneNumberManagerStub extends IAccountPhoneNumberManagerService.Stub {

        final Context context;
        /**
         * Fixed pool shared by all stubs, so at most three fetches run at once and later requests
         * wait in the queue.
         */
        private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

        public AccountPhoneNumberManagerStub(Context context) {
            this.context = context;
        }

        /**
         * True when the claimed package is among the packages mapped to the calling uid (a shared
         * uid can map several) or when the call comes from this process's own uid. An empty or
         * null claim is false. This must run on the binder thread, where getCallingUid reports the
         * client.
         */
        private boolean verifyCallingPackage(String packageInClaim) {
            if (TextUtils.isEmpty(packageInClaim)) return false;

            // skip local call verify
            int uid = Binder.getCallingUid();
            if (uid == Process.myUid()) {
                Logger.info(TAG, "self uid call, skip package check");
                return true;
            }

            PackageManager packageManager = context.getPackageManager();
            String[] packages = packageManager.getPackagesForUid(uid);
            // getPackagesForUid returns null for a uid with no installed package, which counts as
            // a mismatch.
            if (packages == null) {
                Logger.info(TAG, "null package names for uid=" + uid);
                return false;
            }

            for (String pkg : packages) {
                if (TextUtils.equals(pkg, packageInClaim)) {
                    Logger.info(TAG, "get package " + pkg + " for uid=" + uid);
                    return true;
                }
            }

            return false;
        }

        /**
         * False for a null varargs array or for any null element. For example, areNonNull("a",
         * null) is false, while a call with no arguments is true.
         */
        private boolean areNonNull(Object... array) {
            if (array == null) return false;

            for (Object param : array) {
                if (param == null) return false;
            }
            return true;
        }

        /**
         * Only a CheckResult of ALLOW for the calling uid and this sid counts as permitted; every
         * other result rejects.
         */
        private boolean checkSidPermission(String sid) {
            AppWhiteListManager manager = AppWhiteListManager.getInstance(context);
            int uid = Binder.getCallingUid();
            return manager.checkCaller(context, uid, sid, false)
                    == AppWhiteListManager.CheckResult.ALLOW;
        }

        /**
         * The activation fetcher is added when the flag contains 1 and BuildInfo is enabled, and
         * the operator fetcher when it contains 2, in that order. If neither applies, the helper
         * receives an empty fetcher array. Both the getAccountCertifications worker and
         * CertificationGetter call this method.
         */
        final AccountCertification[] fetchAccountCertifications(String packageName, String sid, int accountPhoneNumberSourceFlag) {
            List<IAccountCertificationFetcher> accountCertificationFetchers = new ArrayList<>();
            AccountPhoneNumberSourceFlag flag = new AccountPhoneNumberSourceFlag(accountPhoneNumberSourceFlag);
            if (flag.containsFlag(1) && BuildInfo.isEnabled()) {
                Logger.info(TAG, "add ActivationAccountCertificationFetcher for flag=" + Integer.toBinaryString(accountPhoneNumberSourceFlag));
                accountCertificationFetchers.add(new ActivationAccountCertificationFetcher());
            }

            if (flag.containsFlag(2)) {
                Logger.info(TAG, "add OperatorAccountCertificationFetcher for flag=" + Integer.toBinaryString(accountPhoneNumberSourceFlag));
                accountCertificationFetchers.add(new OperatorAccountCertificationFetcher(sid, packageName));
            }

            // run the fetchers under this service's own identity
            long callingId = Binder.clearCallingIdentity();
            try {
                return AccountCertificationFetchHelper.getAccountCertifications(context,
                        accountCertificationFetchers.toArray(new IAccountCertificationFetcher[0]));
            } finally {
                Binder.restoreCallingIdentity(callingId);
            }
        }

        /**
         * Obtainers are added in a fixed order, Line1 first and then activation when the flag
         * contains 1 and BuildInfo is enabled, and the helper receives them in that order.
         */
        final PlainPhoneNumber[] fetchPlainPhoneNumbers(int accountPhoneNumberSourceFlag) {
            List<IPhoneNumberObtainer> phoneNumberObtainers = new ArrayList<>();
            AccountPhoneNumberSourceFlag flag = new AccountPhoneNumberSourceFlag(accountPhoneNumberSourceFlag);
            if (flag.containsFlag(4)) {
                Logger.info(TAG, "add Line1PhoneNumberObtainer for flag=" + Integer.toBinaryString(accountPhoneNumberSourceFlag));
                phoneNumberObtainers.add(new Line1PhoneNumberObtainer());
            }
            if (flag.containsFlag(1) && BuildInfo.isEnabled()) {
                Logger.info(TAG, "add ActivationPhoneNumberObtainer for flag=" + Integer.toBinaryString(accountPhoneNumberSourceFlag));
                phoneNumberObtainers.add(new ActivationPhoneNumberObtainer());
            }

            // clear calling id
            long callingId = Binder.clearCallingIdentity();
            try {
                return PhoneNumberObtainHelper.getPlainPhoneNumbers(context,
                        phoneNumberObtainers.toArray(new IPhoneNumberObtainer[0]));
            } finally {
                Binder.restoreCallingIdentity(callingId);
            }
        }

        /**
         * Each call takes the next id from the shared counter, and every later log line for the
         * same request carries that id. This links the binder-side entries to the worker-side
         * ones.
         */
        private long logBinderIn(String func, Object... params) {
            final long requestId = REQUEST_COUNTER.incrementAndGet();
            Logger.info(TAG, String.format("BinderIn(%s)#%s uid=%s params=%s",
                    requestId, func, Binder.getCallingUid(), Arrays.toString(params)));
            return requestId;
        }

        private void logBinderOut(long requestId) {
            Logger.info(TAG, String.format("BinderOut(%s) normal end", requestId));

        }

        private void logBinderOutError(long requestId, String error) {
            Logger.info(TAG, String.format("BinderOut(%s) for %s", requestId, error));
        }

        final void logWorkerIn(long requestId) {
            Logger.info(TAG, String.format("WorkerIn(%s)", requestId));
        }

        /**
         * A RemoteException, such as a client that has died, is only logged, so the binder method
         * still returns normally after a rejection.
         */
        private void respondError(long requestId, IAccountPhoneNumberResponse response, int code, String message) {
            try {
                response.onError(code, message);
                Logger.info(TAG, String.format("RespErr(%s)", requestId));
            } catch (RemoteException e) {
                Logger.warn(TAG, String.format("RespErr(%s)", requestId), e);
            }
        }

        /**
         * The caller picks the Bundle key. A failure to deliver is logged and not retried.
         */
        final void respondResult(long requestId, IAccountPhoneNumberResponse response, String resultKey, Parcelable[] result) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArray(resultKey, result);
            try {
                response.onResult(bundle);
                Logger.info(TAG, String.format("RespRet(%s)", requestId));
            } catch (RemoteException e) {
                Logger.warn(TAG, String.format("RespRet(%s)", requestId), e);
            }
        }

        /**
         * Starts at zero, so the first request id is 1. It is shared by all stubs.
         */
        private static final AtomicLong REQUEST_COUNTER = new AtomicLong();

        @Override
        public void getAccountCertifications(String sid, String packageName, int sourceFlag, IAccountPhoneNumberResponse response, String resultKey) {
            long requestId = logBinderIn("getAccountCertifications", sid, packageName, sourceFlag, response, resultKey);

            if (!NetworkEnableHelper.isNetworkEnabled()) {
                respondError(requestId, response, 103, "must pass XiaomiAccount CTA\uff1aneed jump to account login page, and agree XiaomiAccount CTA");
                logBinderOutError(requestId, "must pass XiaomiAccount CTA");
                return;
            }

            if (!areNonNull(sid, packageName, response, resultKey)) {
                logBinderOutError(requestId, "null param");
                throw new NullPointerException("null param");
            }

            if (!verifyCallingPackage(packageName)) {
                respondError(requestId, response, 101, "need pass correct package name for your uid");
                logBinderOutError(requestId, "calling package name incorrect");
                return;
            }

            if (!checkSidPermission(sid)) {
                respondError(requestId, response, 100, "has no permission, help: wiki");
                logBinderOutError(requestId, "sid has no permission");
                return;
            }

            // The worker uses the captured arguments and replies later, so the binder call returns
            // as soon as the task is queued.
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    logWorkerIn(requestId);
                    AccountCertification[] result = fetchAccountCertifications(packageName, sid, sourceFlag);
                    respondResult(requestId, response, resultKey, result);
                }
            });

            logBinderOut(requestId);
        }

        @Override
        public void getPlainPhoneNumbers(String sid, String packageName, int sourceFlag, IAccountPhoneNumberResponse response, String resultKey) {
            long requestId = logBinderIn("getPlainPhoneNumbers", sid, packageName, sourceFlag, response, resultKey);

            if (!areNonNull(sid, packageName, response, resultKey)) {
                logBinderOutError(requestId, "null param");
                throw new NullPointerException("null param");
            }

            if (!NetworkEnableHelper.isNetworkEnabled()) {
                respondError(requestId, response, 103, "must pass XiaomiAccount CTA\uff1aneed jump to account login page, and agree XiaomiAccount CTA");
                logBinderOutError(requestId, "must pass XiaomiAccount CTA");
                return;
            }

            if (!verifyCallingPackage(packageName)) {
                respondError(requestId, response, 101, "need pass correct package name for your uid");
                logBinderOutError(requestId, "calling package name incorrect");
                return;
            }

            if (!checkSidPermission(sid)) {
                respondError(requestId, response, 100, "has no permission, help: wiki");
                logBinderOutError(requestId, "sid has no permission");
                return;
            }

            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    logWorkerIn(requestId);
                    PlainPhoneNumber[] result = fetchPlainPhoneNumbers(sourceFlag);
                    respondResult(requestId, response, resultKey, result);
                }
            });

            logBinderOut(requestId);
        }

        @Override
        public void getSIMInfos(
                String sid, String packageName, String[] simKeys, IAccountPhoneNumberResponse response, String resultKey) {

            long requestId = logBinderIn("getSIMInfos", sid, packageName, simKeys, response, resultKey);

            if (!NetworkEnableHelper.isNetworkEnabled()) {
                respondError(requestId, response, 103, "must pass XiaomiAccount CTA\uff1aneed jump to account login page, and agree XiaomiAccount CTA");
                logBinderOutError(requestId, "must pass XiaomiAccount CTA");
                return;
            }

            if (!areNonNull(sid, packageName, response, resultKey)) {
                logBinderOutError(requestId, "null param");
                throw new NullPointerException("null param");
            }

            if (!verifyCallingPackage(packageName)) {
                respondError(requestId, response, 101, "need pass correct package name for your uid");
                logBinderOutError(requestId, "calling package name incorrect");
                return;
            }

            if (!checkSidPermission(sid)) {
                respondError(requestId, response, 100, "has no permission, help: wiki");
                logBinderOutError(requestId, "sid has no permission");
                return;
            }

            EXECUTOR.execute(new SimInfoTask(this, requestId,
                    simKeys, packageName, sid, response, resultKey));

            logBinderOut(requestId);
        }

        @Override
        public int getVersion() {
            // return service version
            return ACCOUNT_PHONE_NUMBER_SERVICE_VERSION;
        }

        @Override
        public int invalidateAccountCertification(String sid, String packageName, AccountCertification accountPhoneNumber) {
            final long requestId = logBinderIn("invalidateAccountCertification", sid, packageName, accountPhoneNumber);

            if (!areNonNull(sid, packageName, accountPhoneNumber)) {
                logBinderOutError(requestId, "null param");
                throw new NullPointerException("null param");
            }

            if (!verifyCallingPackage(packageName)) {
                logBinderOutError(requestId, "calling package name incorrect");
                return 101;
            }

            if (!checkSidPermission(sid)) {
                logBinderOutError(requestId, "sid has no permission");
                return 100;
            }

            AccountCertificationCache.remove(accountPhoneNumber);
            logBinderOut(requestId);
            return 0;
        }
    }
}
