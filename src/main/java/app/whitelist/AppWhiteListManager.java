/*
 * Decides whether the app behind a calling uid may use this app's services. A caller passes if it
 * shares this app's uid or signature, carries one of a fixed set of certificate hashes, or matches
 * a white-list entry by hash and, when a sid is required, by sid; on non-stable builds marker
 * files can stand in for entries. The fetcher fills the entry map from storage at construction and
 * from the server after register. When no rule passes, a check may start a fetch and return a
 * latch to await before checking again.
 */
package app.whitelist;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.account.receiver.AccountChangedReceiver;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.appwhitelist.pojo.AppSignatureHash;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteList;
import com.xiaomi.passport.appwhitelist.pojo.AppWhiteListEntry;

import account.cloud.BuildInfo;

import common.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class AppWhiteListManager {
    /**
     * Certificate hashes allowed outright, before the white list is consulted; comparison uses
     * AppSignatureHash.equals.
     */
    private static final AppSignatureHash[] KNOWN_SIGNATURE_HASHES = new AppSignatureHash[] {
            new AppSignatureHash.Builder()
                    .sha1("7B6DC7079C34739CE81159719FB5EB61D2A03225")
                    .md5("701478A1E3B4B7E3978EA69469410F13").build(),
            new AppSignatureHash.Builder()
                    .sha1("37834B34C217F19D193208C0B5B0FF429679EB1F")
                    .md5("BC74FB69A9EFD1FEA30C3E45D32EA9B2").build(),
            new AppSignatureHash.Builder()
                    .sha1("FFFEBF52B8979D377AFFE671F9539CAB10361BBD")
                    .md5("C32177F92BB3BFCFC901F5431507167D").build(),
            new AppSignatureHash.Builder()
                    .sha1("B3D1CE9C2C6403E9685324BCD57F677B13A53174")
                    .md5("968FF658471C3572EDD73ABFC158946F").build(),
            new AppSignatureHash.Builder()
                    .sha1("0A7FAD57BD4F9195DF339929DA4AD9EB20B230CE")
                    .md5("E8D3207C0281C78C5904D54F6B19D190").build(),
            new AppSignatureHash.Builder()
                    .sha1("1DA20E2BDFA678AE888E81E5CA0EC4744EBBBBBD")
                    .md5("D52E033C39B6F47A0248B2505A2D6A91").build(),
            new AppSignatureHash.Builder()
                    .sha1("1E0C7F7DF177F0DFE8C180C9B601DD155991452D")
                    .md5("5E1B85D714256D2117F8F971FC436476").build(),
            new AppSignatureHash.Builder()
                    .sha1("14401768C570FDA2C606364D10B5BA565A97D6CB")
                    .md5("94019FB3D5EEF40388AC88184D60A47F").build(),
            new AppSignatureHash.Builder()
                    .sha1("902d0edb52bf979e99fd683d3b28ce772c19b826")
                    .md5("efca7bd4e13430173289e1063d9b950a").build(),
    };

    private final AppWhiteListFetcher fetcher;
    private final FrequencyManager frequencyManager;
    private final AppSignatureVerifier signatureVerifier;
    /**
     * Package name to white-list entry; read and replaced only under lock.
     */
    private final HashMap entries = new HashMap();
    private final Object lock = new Object();

    /**
     * Every fetch result, including null from a failure, replaces the whole map.
     */
    private final AppWhiteListFetcher.FetchCallback fetchListener = new AppWhiteListFetcher.FetchCallback() {
        @Override
        public void onResult(AppWhiteList list) {
            updateEntries(list);
        }
    };

    private AppWhiteListManager() {
        this(new AppWhiteListFetcher(), new FrequencyManager(), new AppSignatureVerifier());
    }

    private AppWhiteListManager(AppWhiteListFetcher afetcherManager,
            FrequencyManager afrequencyManager, AppSignatureVerifier asignatureUtil) {
        if (afetcherManager == null) {
            throw new IllegalArgumentException("afetcherManager == null");
        }
        if (afrequencyManager == null) {
            throw new IllegalArgumentException("afrequencyManager == null");
        }
        if (asignatureUtil == null) {
            throw new IllegalArgumentException("asignatureUtil == null");
        }
        fetcher = afetcherManager;
        frequencyManager = afrequencyManager;
        signatureVerifier = asignatureUtil;
        // Fills the map from the saved list before any online fetch.
        fetcher.loadLocal(fetchListener);
    }

    /**
     * The context is unused; the instance is created on first access through the holder class.
     */
    public static AppWhiteListManager getInstance(Context context) {
        return SingletonHolder.INSTANCE;
    }

    public void register(Context context) {
        // With no account signed in, the fetch waits until the receiver reports a non-null
        // account; otherwise it starts now.
        if (AccountManagerHelper.getInstance(context).getAccount() == null) {
            AccountChangedReceiver.register(context, new AccountChangedReceiver.Callback() {
                @Override
                public void onAccountChanged(Account account, Intent intent) {
                    if (account != null) {
                        fetcher.fetchAsync(fetchListener);
                    }
                }
            });
        } else {
            fetcher.fetchAsync(fetchListener);
        }
    }

    public CheckResult checkCaller(Context context, int uid, String sid, boolean checkFrequency) {
        // noPending(true) makes a failed check end in NO_PERMISSION instead of starting a fetch.
        CheckParams params = new CheckParams.Builder(uid)
                .sid(sid, CheckMode.NORMAL).checkFrequency(checkFrequency).noPending(true).build();
        return checkPermission(context, params);
    }

    /**
     * Same check, but a failed check may start a white-list fetch and return a PENDING result to
     * await.
     */
    public CheckResult checkCallerAllowPending(Context context, int uid, String sid, boolean checkFrequency) {
        CheckParams params = new CheckParams.Builder(uid)
                .sid(sid, CheckMode.NORMAL).checkFrequency(checkFrequency).build();
        return checkPermission(context, params);
    }

    public CheckResult checkPermission(Context context, CheckParams params) {
        if (context == null || params == null) {
            throw new IllegalArgumentException(context == null ? "context == null" : "params == null");
        }
        int callerUid = params.uid;
        String sid = params.sid;
        CheckMode sidCategory = params.sidCategory;
        boolean checkFrequency = params.checkFrequency;
        boolean requireSid = params.requireSid;
        String callerPackage = params.callerPackage;
        boolean noPending = params.noPending;
        // A required sid needs a category for the guest-account prefix rule in isSidAllowed.
        if (requireSid && sidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        }
        // Calls from this app's own uid pass at once.
        if (callerUid == context.getApplicationInfo().uid) {
            return CheckResult.ALLOW;
        }
        String[] packages = context.getPackageManager().getPackagesForUid(callerUid);
        if (packages == null) {
            return CheckResult.NO_PERMISSION;
        }
        // A uid can be shared by several packages; each is tried in turn, and the first allow or
        // deny result is returned.
        for (String packageName : packages) {
            // When a caller package is given, other packages under the uid are skipped.
            if (!TextUtils.isEmpty(callerPackage) && !callerPackage.equals(packageName)) {
                Logger.info("AppWhiteListManager", "caller: " + callerPackage + "not pckName: " + packageName);
            } else if (signatureVerifier.isSignatureMatch(packageName)) {
                return CheckResult.ALLOW;
            } else {
                // Frequency is checked only for packages not signed like this app.
                if (checkFrequency && !frequencyManager.isQueryAllowed(packageName)) {
                    return CheckResult.TOO_FREQUENT;
                }
                AppSignatureHash signatureHash = signatureVerifier.getSignatureHashForPackage(packageName);
                if (signatureHash == null) {
                    // A missing, expired or not yet valid certificate denies at once, without
                    // trying the remaining packages.
                    return CheckResult.INVALID_SIGNATURE;
                }
                if (isKnownSignature(signatureHash)) {
                    return CheckResult.ALLOW;
                }
                // The list rule needs the hash match and, only when a sid is required, an allowed
                // sid; failing either moves on to the next package.
                if (isAllowedByList(packageName, signatureHash) &&
                        (!requireSid || isSidAllowed(packageName, sid, sidCategory))) {
                    return CheckResult.ALLOW;
                }
            }
        }
        // No package passed; with noPending, or within a day of the last successful fetch, the
        // answer is final.
        if (noPending) {
            return CheckResult.NO_PERMISSION;
        } else if (fetcher.couldFetchOnlineNow()) {
            final CountDownLatch latch = new CountDownLatch(1);
            try {
                // fetchOnline passes RequestException on without declaring it; this lets the catch compile
                if (false) {
                    throw (WhiteListRequest.RequestException) null;
                }
                // fetchOnline runs on this thread: if another fetch is in progress it only queues
                // the runnable, so the latch opens when that fetch ends; otherwise the request
                // runs here and the latch is already open on return. Either way the caller should
                // await and then check again.
                fetcher.fetchOnline(fetchListener, new Runnable() {
                    @Override
                    public void run() {
                        latch.countDown();
                    }
                });
                return new CheckResult(CheckResult.Status.PENDING_ONLINE_WHITE_LIST_FETCHING, latch);
            } catch (WhiteListRequest.RequestException e) {
                Logger.info("AppWhiteListManager", e.getMessage());
                CheckResult.Status status;
                // IOException causes get the IO status; HttpException and anything else get the
                // other-error status.
                if (e.getCause() instanceof IOException) {
                    status = CheckResult.Status.FETCH_ERROR_IO_EXCEPTION;
                } else {
                    status = CheckResult.Status.FETCH_ERROR_OTHER_EXCEPTION;
                }
                return new CheckResult(status, latch);
            }
        } else {
            return CheckResult.NO_PERMISSION;
        }
    }

    /**
     * Falls back to the signature marker file whenever no entry hash matches, including when the
     * package has no entry.
     */
    boolean isAllowedByList(String packageName, AppSignatureHash sigHash) {
        if (!TextUtils.isEmpty(packageName) && sigHash != null) {
            AppWhiteListEntry entry = getEntry(packageName);
            if (entry != null && entry.signatureHashes != null) {
                for (AppSignatureHash entrySigHash : entry.signatureHashes) {
                    if (sigHash.equals(entrySigHash)) {
                        return true;
                    }
                }
                return newFileChecker().hasSignatureInjectFile(packageName);
            }
            return newFileChecker().hasSignatureInjectFile(packageName);
        } else {
            return false;
        }
    }

    boolean isKnownSignature(AppSignatureHash hash) {
        if (hash == null) {
            return false;
        } else {
            for (AppSignatureHash sigHash : KNOWN_SIGNATURE_HASHES) {
                if (hash.equals(sigHash)) {
                    return true;
                }
            }
            return false;
        }
    }

    boolean isSidAllowed(String assignedPName, String requireSid, CheckMode requireSidCategory) {
        if (requireSidCategory == null) {
            throw new IllegalArgumentException("sidCategory == null");
        } else if (!TextUtils.isEmpty(assignedPName) && !TextUtils.isEmpty(requireSid)) {
            // Sids with the weblogin: prefix pass for any non-empty package, without the list.
            if (requireSid.startsWith("weblogin:")) {
                return true;
            } else {
                // Guest-account checks compare against prefixed sids, e.g. sid "s" becomes "ga:s",
                // while an already prefixed "ga:s" is left as is.
                if (requireSidCategory == CheckMode.GUEST_ACCOUNT && !requireSid.startsWith("ga:")) {
                    requireSid = "ga:" + requireSid;
                }
                AppWhiteListEntry entry = getEntry(assignedPName);
                if (entry != null && entry.sids != null) {
                    // A first element of "any" allows every sid; "any" elsewhere in the array is
                    // compared as an ordinary sid.
                    if (entry.sids.length > 0 && TextUtils.equals("any", entry.sids[0])) {
                        return true;
                    } else {
                        for (String sid : entry.sids) {
                            if (TextUtils.equals(sid, requireSid)) {
                                return true;
                            }
                        }
                        // E.g. package p and sid ga:s looks for sid/p.ga:s and then sid/p.any
                        // under the inject root.
                        return newFileChecker().hasSidInjectFile(assignedPName, requireSid);
                    }
                } else {
                    return newFileChecker().hasSidInjectFile(assignedPName, requireSid);
                }
            }
        } else {
            return false;
        }
    }

    AppWhiteListEntry getEntry(String packageName) {
        synchronized (lock) {
            return (AppWhiteListEntry) entries.get(packageName);
        }
    }

    InjectFileChecker newFileChecker() {
        return new InjectFileChecker();
    }

    /**
     * Clearing first means a null list or null entries leaves the map empty; for duplicate package
     * names the later entry wins.
     */
    void updateEntries(AppWhiteList list) {
        synchronized (lock) {
            entries.clear();
            if (list == null || list.entries == null) {
                return;
            }
            for (AppWhiteListEntry entry : list.entries) {
                entries.put(entry.packageName, entry);
            }
        }
    }

    /**
     * Immutable snapshot of a Builder; its fields are read once at the start of checkPermission.
     */
    public static class CheckParams {
        public final int uid;
        public final String sid;
        public final CheckMode sidCategory;
        public final boolean checkFrequency;
        public final boolean requireSid;
        public final String callerPackage;
        public final boolean noPending;

        private CheckParams(Builder builder) {
            this.uid = builder.uid;
            this.sid = builder.sid;
            this.sidCategory = builder.sidCategory;
            this.checkFrequency = builder.checkFrequency;
            this.requireSid = builder.requireSid;
            this.callerPackage = builder.callerPackage;
            this.noPending = builder.noPending;
        }

        public static class Builder {
            private final int uid;
            private String sid;
            private CheckMode sidCategory;
            private boolean checkFrequency;
            private boolean requireSid;
            private String callerPackage;
            private boolean noPending;

            /**
             * Defaults: no frequency check, no sid required, pending fetch allowed, any package
             * under the uid.
             */
            public Builder(int uid) {
                this.checkFrequency = false;
                this.requireSid = false;
                this.noPending = false;
                this.uid = uid;
            }

            public CheckParams build() {
                return new CheckParams(this);
            }

            public Builder sid(String sid, CheckMode category) {
                this.sid = sid;
                this.sidCategory = category;
                // A null or empty sid turns the sid requirement off; calling requireSid afterwards
                // overrides this, and calling sid afterwards overrides requireSid.
                this.requireSid = !TextUtils.isEmpty(sid);
                return this;
            }

            public Builder checkFrequency(boolean check) {
                this.checkFrequency = check;
                return this;
            }

            public Builder requireSid(boolean requireSid) {
                this.requireSid = requireSid;
                return this;
            }

            public Builder callerPackage(String callerPackage) {
                this.callerPackage = callerPackage;
                return this;
            }

            public Builder noPending(boolean noPending) {
                this.noPending = noPending;
                return this;
            }
        }
    }

    public enum CheckMode {
        NORMAL,
        GUEST_ACCOUNT,
    }

    /**
     * The shared constants carry a latch with count zero, so await returns at once; only results
     * built in checkPermission carry a latch that may still be closed.
     */
    public static class CheckResult {
        public static final CheckResult INVALID_SIGNATURE = new CheckResult(Status.DENIED_INVALID_SIGNATURE);
        public static final CheckResult TOO_FREQUENT = new CheckResult(Status.DENIED_QUERY_TOO_FREQUENTLY);
        public static final CheckResult NO_PERMISSION = new CheckResult(Status.DENIED_NO_PERMISSION);
        public static final CheckResult PENDING = new CheckResult(Status.PENDING_ONLINE_WHITE_LIST_FETCHING);
        public static final CheckResult FETCH_IO_ERROR = new CheckResult(Status.FETCH_ERROR_IO_EXCEPTION);
        public static final CheckResult FETCH_OTHER_ERROR = new CheckResult(Status.FETCH_ERROR_OTHER_EXCEPTION);
        public static final CheckResult ALLOW = new CheckResult(Status.ALLOW);
        private final CountDownLatch latch;
        public final Status status;

        private CheckResult(Status status) {
            this(status, new CountDownLatch(0));
        }

        private CheckResult(Status status, CountDownLatch latch) {
            this.status = status;
            this.latch = latch;
        }

        /**
         * Blocks until the white-list fetch this result waits on has finished.
         */
        public void await() throws InterruptedException {
            this.latch.await();
        }

        public enum Status {
            ALLOW,
            DENIED_INVALID_SIGNATURE,
            DENIED_QUERY_TOO_FREQUENTLY,
            DENIED_NO_PERMISSION,
            PENDING_ONLINE_WHITE_LIST_FETCHING,
            FETCH_ERROR_IO_EXCEPTION,
            FETCH_ERROR_OTHER_EXCEPTION,
        }
    }

    private abstract static class SingletonHolder {
        private static final AppWhiteListManager INSTANCE = new AppWhiteListManager();
    }

    static class InjectFileChecker {
        private static final String SIGNATURE_INJECT_ROOT =
                "/data/system/exampleaccount/appWhiteList/inject/signature/";
        private static final String SID_INJECT_ROOT = "/data/system/exampleaccount/appWhiteList/inject/sid/";

        private boolean fileExists(String path) {
            // Stable builds never honour marker files.
            if (BuildInfo.isStableVersion) {
                return false;
            }
            File file = new File(path);
            return file.exists() && file.isFile();
        }

        /**
         * A file named for the exact sid or for any sid grants it.
         */
        boolean hasSidInjectFile(String packageName, String sid) {
            return fileExists(String.format("%s%s.%s", SID_INJECT_ROOT, packageName, sid)) ||
                    fileExists(String.format("%s%s.%s", SID_INJECT_ROOT, packageName, "any"));
        }

        boolean hasSignatureInjectFile(String packageName) {
            return fileExists(String.format("%s%s", SIGNATURE_INJECT_ROOT, packageName));
        }
    }
}
