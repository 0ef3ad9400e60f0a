/*
 * Runs an Android bound service whose binder stub hands out, invalidates and reports on account
 * service tokens, and returns login data for secondary devices. Every stub call forwards to a
 * private method of the outer service. Each such method first asks AppWhiteListManager whether the
 * caller may proceed, then does the account work through AccountManagerHelper or
 * SecondaryDeviceAccountHelper. The caller's identity comes from Binder.getCallingUid(), so these
 * methods must run on the binder thread that received the call. If the online white list is still
 * loading, each path checks a second time before giving up.
 */
package com.xiaomi.account;

import android.accounts.Account;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.passport.IPassportServiceTokenService;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.accountmanager.SecondaryDeviceAccountHelper;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.servicetoken.data.XmAccountVisibility;

import java.util.concurrent.TimeUnit;

import cloud.CloudAccountVisibility;
import account.error.AccountAuthException;
import request.LoginParams;
import utils.Assertions;
import common.Logger;
import account.cloud.CallerPackageUtils;
import app.whitelist.AppWhiteListManager;

public class PassportServiceTokenService extends Service {

    private static final String TAG = PassportServiceTokenService.class.getName();

    /**
     * Lets the set and get visibility calls share one permission loop: only the account action
     * passed in differs, and it runs only after the caller is allowed and an account exists.
     */
    private interface VisibilityChecker {
        boolean isVisible(AccountManagerHelper accountManagerHelper, Account account, String sid);
    }


    /**
     * Each token method forwards to the outer service, so the white-list check always runs on the
     * incoming binder thread; the three capability queries return true without any check.
     */
    private final IPassportServiceTokenService.Stub binder = new IPassportServiceTokenService.Stub() {
        @Override
        public ServiceTokenResult getServiceToken(String sid) {
            return PassportServiceTokenService.this.getServiceToken(sid);
        }

        @Override
        public ServiceTokenResult invalidateServiceToken(ServiceTokenResult serviceTokenResult) {
            return PassportServiceTokenService.this.invalidateServiceToken(serviceTokenResult);
        }

        @Override
        public XmAccountVisibility setAccountVisible(String sid) {
            return PassportServiceTokenService.this.setAccountVisible(sid);
        }

        @Override
        public XmAccountVisibility getAccountVisible(String sid) {
            return PassportServiceTokenService.this.getAccountVisible(sid);
        }

        @Override
        public Bundle requestSecondaryDeviceLoginData(Bundle bundle) {
            return PassportServiceTokenService.this.requestSecondaryDeviceLoginData(bundle);
        }

        @Override
        public boolean supportAccessAccount() {
            return true;
        }

        @Override
        public boolean fastCheckSlhPhCompatibility() {
            return true;
        }

        @Override
        public boolean supportServiceTokenUIResponse() {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * The options bundle carries the calling uid and a package label to the token request; the uid
     * read here is the remote caller's only because this runs inside the binder call.
     */
    private ServiceTokenResult getServiceToken(String sid) {
        Context applicationContext = getApplicationContext();
        Bundle bundle = new Bundle();
        addCallingPackageIntoBundleWithCheck(applicationContext, bundle);
        ServiceTokenFetcher fetcher = new ServiceTokenFetcher(this, sid);
        fetcher.options = bundle;
        return fetcher.execute();
    }

    private ServiceTokenResult invalidateServiceToken(ServiceTokenResult serviceTokenResult) {
        return new ServiceTokenInvalidator(this, serviceTokenResult.sid, serviceTokenResult).execute();
    }

    private XmAccountVisibility setAccountVisible(String sid) {
        return checkPermissionAndDoAccountVisibleWork(sid, new VisibilityChecker() {
            @Override 
            public boolean isVisible(AccountManagerHelper accountManagerHelper, Account account, String sid) {
                return CloudAccountVisibility.setAccountVisible(accountManagerHelper, account, sid);
            }
        });
    }

    private XmAccountVisibility getAccountVisible(String sid) {
        return checkPermissionAndDoAccountVisibleWork(sid, new VisibilityChecker() {
            @Override 
            public boolean isVisible(AccountManagerHelper accountManagerHelper, Account account, String sid) {
                return CloudAccountVisibility.isAccountVisible(accountManagerHelper, account, sid);
            }
        });
    }

    /**
     * Shared flow for token requests: execute runs the white-list check, and only on ALLOW calls
     * the subclass's fetchResult; every other status becomes an error result built for the same
     * serviceId.
     */
    abstract class TokenRequest {
        protected final Context appContext = PassportServiceTokenService.this.getApplicationContext();
        protected final String serviceId;

        protected abstract ServiceTokenResult fetchResult();

        protected abstract boolean isInvalidating();

        protected TokenRequest(String sid) {
            this.serviceId = sid;
        }

        final ServiceTokenResult execute() {
            // Starting with waitIfPending true allows exactly one wait on a pending white list and
            // one recheck, so recursion is at most two levels deep.
            return checkAndFetch(true);
        }

        // While the online white list is still being fetched, waits for it once and checks again.
        private ServiceTokenResult checkAndFetch(boolean waitIfPending) {
            try {
                // isInvalidating is passed so the check knows whether the request fetches or
                // invalidates a token; the uid is again the binder caller's.
                AppWhiteListManager.CheckResult checkResult = AppWhiteListManager.getInstance(PassportServiceTokenService.this.getApplicationContext()).checkCallerAllowPending(this.appContext, Binder.getCallingUid(), this.serviceId, isInvalidating());
                switch (checkResult.status) {
                    case ALLOW:
                        return fetchResult();
                    case DENIED_NO_PERMISSION:
                        return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN).build();
                    case DENIED_INVALID_SIGNATURE:
                        return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN).errorMessage("signature invalid").build();
                    case DENIED_QUERY_TOO_FREQUENTLY:
                        return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN).errorMessage("query too frequently").build();
                    case PENDING_ONLINE_WHITE_LIST_FETCHING:
                        if (!waitIfPending) {
                            return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_APP_PERMISSION_FORBIDDEN).errorMessage("error online fetching app white list").build();
                        }
                        // An interrupted wait is only logged and the check is repeated anyway; on
                        // that second pass waitIfPending is false, so a list still pending returns
                        // a forbidden result instead of waiting again.
                        try {
                            checkResult.await();
                        } catch (InterruptedException e) {
                            Logger.warn(PassportServiceTokenService.TAG, "checkPermissionResult.await() interrupted", e);
                        }
                        return checkAndFetch(false);
                    case FETCH_ERROR_IO_EXCEPTION:
                        return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_IOERROR).errorMessage("error online fetching app white list").build();
                    case FETCH_ERROR_OTHER_EXCEPTION:
                        return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_AUTHENTICATOR_ERROR).errorMessage("unkown error when fetching app white list").build();
                    // The IllegalStateException thrown here is caught below, so an unexpected
                    // status still reaches the caller as an ERROR_UNKNOWN result rather than an
                    // exception.
                    default:
                        throw new IllegalStateException("unknown enum checkResult");
                }
            } catch (Exception e) {
                Logger.warn(PassportServiceTokenService.TAG, "checkPermissionAndWork", e);
                return new ServiceTokenResult.Builder(this.serviceId).errorCode(ServiceTokenResult.ErrorCode.ERROR_UNKNOWN).errorMessage(buildErrorMessage(e)).build();
            }
        }

        private String buildErrorMessage(Exception e) {
            // For a message "boom" the result is "boom\nStackTrace" followed by the full trace; a
            // null message yields "null\nStackTrace…".
            return e.getMessage() + "\nStackTrace" + Log.getStackTraceString(e);
        }
    }

    // Tries at most twice, so a pending white list fetch gets one more chance.
    private XmAccountVisibility checkPermissionAndDoAccountVisibleWork(String sid, VisibilityChecker visibilityChecker) {
        Context applicationContext = getApplicationContext();
        // Unlike TokenRequest, this loop does not wait for the pending fetch: a first PENDING
        // result only breaks out of the switch, and the second check runs at once. Two PENDING
        // results in a row fall through to ERROR_UNKNOWN after the loop.
        for (int i = 0; i < 2; i++) {
            // The uid, signature and sid are checked here. The call-frequency check is off for
            // visibility calls.
            AppWhiteListManager.CheckResult checkResult = AppWhiteListManager.getInstance(applicationContext).checkPermission(applicationContext, new AppWhiteListManager.CheckParams.Builder(Binder.getCallingUid()).checkFrequency(false).sid(sid, AppWhiteListManager.CheckMode.NORMAL).build());
            switch (checkResult.status) {
                case ALLOW:
                    AccountManagerHelper instance = AccountManagerHelper.getInstance(applicationContext);
                    Account account = instance.getAccount();
                    // Without a signed-in account the visibility action is skipped and
                    // ERROR_NO_ACCOUNT is returned.
                    if (account == null) {
                        Logger.info(TAG, "no xiaomi account");
                        return new XmAccountVisibility.Builder(XmAccountVisibility.ErrorCode.ERROR_NO_ACCOUNT, null).build();
                    }
                    boolean isVisible = visibilityChecker.isVisible(instance, account, sid);
                    // The visible flag and the account go back to the caller together, with
                    // ERROR_NONE.
                    return new XmAccountVisibility.Builder(XmAccountVisibility.ErrorCode.ERROR_NONE, null).setVisible(isVisible, account).build();
                case PENDING_ONLINE_WHITE_LIST_FETCHING:
                    Logger.info(TAG, "PENDING_ONLINE_WHITE_LIST_FETCHING, and continue");
                    break;
                // Every other status, including denials and white-list fetch errors, is reported
                // only as ERROR_NO_PERMISSION; the exact status appears only in the log.
                default:
                    Logger.info(TAG, checkResult.status.name());
                    return new XmAccountVisibility.Builder(XmAccountVisibility.ErrorCode.ERROR_NO_PERMISSION, null).build();
            }
        }
        return new XmAccountVisibility.Builder(XmAccountVisibility.ErrorCode.ERROR_UNKNOWN, "failed to download ONLINE_WHITE_LIST").build();
    }

    /**
     * options must be assigned before execute, because fetchResult passes it to the account
     * manager; getServiceToken sets it right after construction.
     */
    class ServiceTokenFetcher extends TokenRequest {
        final PassportServiceTokenService owner;
        Bundle options;

        @Override // com.xiaomi.account.PassportServiceTokenService.TokenRequest
        protected boolean isInvalidating() {
            return false;
        }

        ServiceTokenFetcher(PassportServiceTokenService passportServiceTokenService, String sid) {
            super(sid);
            this.owner = passportServiceTokenService;
        }

        @Override // com.xiaomi.account.PassportServiceTokenService.TokenRequest
        protected ServiceTokenResult fetchResult() {
            AccountManagerHelper instance = AccountManagerHelper.getInstance(this.owner);
            // Blocks the binder thread for up to 8000 ms; any exception from this wait is turned
            // into an ERROR_UNKNOWN result by checkAndFetch.
            return instance.getServiceToken(instance.getAccount(), this.serviceId, this.options).get(8000L, TimeUnit.MILLISECONDS);
        }
    }

    class ServiceTokenInvalidator extends TokenRequest {
        final PassportServiceTokenService owner;
        final ServiceTokenResult tokenResult;

        @Override // com.xiaomi.account.PassportServiceTokenService.TokenRequest
        protected boolean isInvalidating() {
            return true;
        }

        ServiceTokenInvalidator(PassportServiceTokenService passportServiceTokenService, String sid, ServiceTokenResult serviceTokenResult) {
            super(sid);
            this.owner = passportServiceTokenService;
            this.tokenResult = serviceTokenResult;
        }

        @Override // com.xiaomi.account.PassportServiceTokenService.TokenRequest
        protected ServiceTokenResult fetchResult() {
            // get() has no timeout here, so the binder thread waits until the invalidation
            // finishes.
            return AccountManagerHelper.getInstance(this.owner).invalidateServiceToken(this.tokenResult).get();
        }
    }

    /**
     * The caller is checked without a sid and as a non-invalidating request. Allowed callers get
     * login data built from the incoming bundle, and an AccountAuthException becomes its code,
     * message and intent in the result. Any non-pending denial writes NO_PERMISSION. If both
     * checks return PENDING, the result bundle comes back empty.
     */
    public Bundle requestSecondaryDeviceLoginData(Bundle bundle) {
        Bundle result = new Bundle();
        for (int i = 0; i < 2; i++) {
            AppWhiteListManager.CheckResult checkCallerNoPending = AppWhiteListManager.getInstance(getApplicationContext()).checkCallerAllowPending(getApplicationContext(), Binder.getCallingUid(), null, false);
            Logger.info(TAG, "requestSecondaryDeviceLoginData>>>check permission type: " + checkCallerNoPending.status.name());
            if (checkCallerNoPending.status == AppWhiteListManager.CheckResult.Status.ALLOW) {
                try {
                    SecondaryDeviceAccountHelper.putLoginData(result, SecondaryDeviceAccountHelper.requestSecondaryDeviceLoginData(LoginParams.fromBundle(bundle)));
                    return result;
                } catch (AccountAuthException e) {
                    SecondaryDeviceAccountHelper.putServiceResult(result, e.error.code, e.getMessage(), e.intent);
                    return result;
                }
            } else if (checkCallerNoPending.status != AppWhiteListManager.CheckResult.Status.PENDING_ONLINE_WHITE_LIST_FETCHING) {
                SecondaryDeviceAccountHelper.putServiceResult(result, AccountAuthException.ErrorCode.NO_PERMISSION.code, "no permission", null);
                return result;
            }
        }
        return result;
    }

    /**
     * A null or empty package name is skipped. Otherwise Assertions.check is handed the condition
     * that the caller is not this app's own package, with the last argument set to true.
     */
    private static void validateCallingPackageName(Context context, String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Assertions.check(context, !TextUtils.equals(packageName, context.getPackageName()), "This function in this thread cannot be called by self package. Did you do some code refactoring or some other actions, please read the code comments and check it.", true);
        }
    }

    /**
     * Writes two keys: calling_uid, and original_calling_package_name as the package plus "?". For
     * example, a caller "com.example.app" gives "com.example.app?", and an unknown package gives
     * "Null?".
     */
    private void addCallingPackageIntoBundleWithCheck(Context context, Bundle bundle) {
        int callingUid = Binder.getCallingUid();
        bundle.putInt("calling_uid", callingUid);
        String callingPackage = CallerPackageUtils.getCallingPackageName(callingUid);
        validateCallingPackageName(context, callingPackage);
        StringBuilder sb = new StringBuilder();
        Object packageLabel = "Null";
        if (!TextUtils.isEmpty(callingPackage)) {
            packageLabel = callingPackage;
        }
        bundle.putString("original_calling_package_name", sb.append(packageLabel).append("?").toString());
    }
}
