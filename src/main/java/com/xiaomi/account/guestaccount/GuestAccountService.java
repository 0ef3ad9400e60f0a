/*
 * A bound service that hands out guest accounts and renewed service tokens to other apps over a
 * binder interface. Binder calls land in the inner stub, which forwards them to the service. Each
 * request is validated, and the calling uid is checked against the app white list for the
 * requested sid. A single process-wide manager, built lazily on first use, then does the blocking
 * account work. Account results have their pass token removed before being returned as a Bundle.
 */
package com.xiaomi.account.guestaccount;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import app.guestaccount.GuestAccountPolicy;
import app.guestaccount.GuestAccountResult;
import app.guestaccount.IdType;
import app.guestaccount.LoginParams;
import app.whitelist.AppWhiteListManager;

import account.cloud.BuildInfo;

import com.xiaomi.accountsdk.guestaccount.IGuestAccountIntentHandler;
import com.xiaomi.accountsdk.guestaccount.IGuestAccountService;
import com.xiaomi.accountsdk.guestaccount.data.GuestAccount;
import com.xiaomi.accountsdk.guestaccount.GuestAccountManagerFactory;
import com.xiaomi.accountsdk.guestaccount.GuestAccountManager;

import common.Logger;

import java.io.IOException;

public class GuestAccountService extends Service {
    private static final String TAG = "GuestAccountService";

    private static final String PSID = "passport_visitor";
    /**
     * Shared by every instance of the service and created once under the class lock in
     * getStaticGuestAccountManager.
     */
    private static GuestAccountManager guestAccountManager;

    private final GuestAccountStub transport = new GuestAccountStub();

    /**
     * FID is chosen as id type when the fetcher reports support; otherwise, including when the
     * support check throws, the default type is used.
     */
    private static IdType getGuestAccountType(Context context) {
        return new FidSupportFetcher(context).isFidSupported() ? IdType.FID : IdType.DEFAULT;
    }

    /**
     * Synchronized so concurrent binder threads cannot build two managers; the first caller's
     * context is the one given to the factory, the fetcher and the HTTP requester.
     */
    private static synchronized GuestAccountManager getStaticGuestAccountManager(Context context) {
        if (guestAccountManager == null) {
            guestAccountManager = GuestAccountManagerFactory.create(
                    context,
                    GuestAccountPolicy.USE_APP_GUEST_ACCOUNT_ONLY,
                    getGuestAccountType(context));
            guestAccountManager.setHardwareInfoFetcher(new FidSupportFetcher(context));
            guestAccountManager.setHttpRequester(new PassportHttpClient());
        }
        return guestAccountManager;
    }

    AppWhiteListManager getAppWhiteListManager() {
        return AppWhiteListManager.getInstance(getApplicationContext());
    }

    GuestAccountManager getGuestAccountManager() {
        return getStaticGuestAccountManager(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return transport;
    }

    /**
     * Turns the white-list verdict for the calling uid into either a normal return or an
     * exception. needRequestOnlinePermission allows one wait for a pending online list: the retry
     * passes false, so a list still pending afterwards ends in PermissionCheckException instead of
     * another wait.
     */
    private void checkCallerPermissionOrThrow(String targetSid, boolean needRequestOnlinePermission)
            throws IOException, PermissionCheckException {
        // Binder.getCallingUid is read while the binder call is in progress, so it identifies the
        // remote app.
        final AppWhiteListManager.CheckResult checkResult = getAppWhiteListManager().checkPermission(
                getApplicationContext(),
                new AppWhiteListManager.CheckParams.Builder(Binder.getCallingUid())
                        .sid(targetSid, AppWhiteListManager.CheckMode.GUEST_ACCOUNT)
                        .checkFrequency(false)
                        .build());
        switch (checkResult.status) {
            case DENIED_NO_PERMISSION:
                throw new SecurityException("no permission for guest account service.");
            // Frequency checking is switched off in the params above, so this status is treated as
            // an internal error; the IllegalStateException is a RuntimeException and ends in the
            // crash path of getGuestAccountImpl.
            case DENIED_QUERY_TOO_FREQUENTLY:
                throw new IllegalStateException("should not return DENIED_QUERY_TOO_FREQUENTLY");
            case DENIED_INVALID_SIGNATURE:
                throw new SecurityException("invalid signature for app for uid " + Binder.getCallingUid());
            case ALLOW:
                break;
            case PENDING_ONLINE_WHITE_LIST_FETCHING:
                if (needRequestOnlinePermission) {
                    try {
                        // An interrupted wait is only logged; the re-check below still runs.
                        checkResult.await();
                    } catch (InterruptedException e) {
                        Logger.warn(TAG, e);
                    }
                    checkCallerPermissionOrThrow(targetSid, false);
                    return;
                }
                throw new PermissionCheckException("pending online white list");
            case FETCH_ERROR_IO_EXCEPTION:
                throw new IOException("io exception");
            case FETCH_ERROR_OTHER_EXCEPTION:
                throw new PermissionCheckException("unknown exception");
            default:
                // Unrecognised statuses are logged, and the method returns without throwing.
                Logger.info(TAG, "unknown enum checkResult:permissionResult.type="+checkResult.status+";ordinal="+checkResult.status.ordinal());
        }
    }

    private enum AccountRequestType {
        GET_GUEST_ACCOUNT,
        REMOVE_SERVICE_TOKEN_AND_RE_GET
    }

    /**
     * Checks run in a fixed order, each returning an error bundle on failure: international build,
     * null extras, empty sdk version, empty sid, then caller permission. Only after all of them
     * pass is the manager called, and the call blocks on get() until the account result is ready.
     */
    private Bundle getGuestAccountImpl(AccountRequestType type, Bundle extras,
                                       IGuestAccountIntentHandler intentHandler) {
        if (BuildInfo.isInternationalBuild) {
            return com.xiaomi.accountsdk.guestaccount.GuestAccountError.i.toBundle();
        }
        // Null extras, a missing sdk version and a missing sid all return error code 7 with a
        // message.
        if (extras == null) {
            return new GuestAccountResult().setErrorCode(
                    7).setErrorMessage(
                    "\u672c\u5730\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a").toBundle();
        }

        LoginParams params = new LoginParams(extras);
        String clientVersion = params.getSdkVersion();
        if (TextUtils.isEmpty(clientVersion)) {
            return new GuestAccountResult().setErrorCode(
                    7).setErrorMessage(
                    "sdk\u7248\u672c\u53f7\u4e0d\u80fd\u4e3a\u7a7a").toBundle();
        } else {
            Logger.info(TAG, String.format("Service(Ver=%s) called from Manager(Ver=%s)",
                    "0.0.4", clientVersion));
        }

        if (TextUtils.isEmpty(params.getSid())) {
            return new GuestAccountResult().setErrorCode(
                    7).setErrorMessage(
                    "sid\u4e0d\u80fd\u4e3a\u7a7a").toBundle();
        }

        try {
            checkCallerPermissionOrThrow(params.getSid(), true);
        } catch (PermissionCheckException e) {
            Logger.warn(TAG, e);
            return com.xiaomi.accountsdk.guestaccount.GuestAccountError.b.toBundle();
        } catch (SecurityException e) {
            // SecurityException is a RuntimeException, so this catch must come before the next
            // one; it is rethrown to the binder caller instead of going to the crash path.
            throw e;
        } catch (RuntimeException e) {
            // Other runtime failures are thrown on a separate thread, while this call still
            // returns an error bundle to the caller.
            letCrashAsync(e);
            return com.xiaomi.accountsdk.guestaccount.GuestAccountError.a.toBundle();
        } catch (IOException e) {
            Logger.warn(TAG, e);
            return com.xiaomi.accountsdk.guestaccount.GuestAccountError.g.toBundle();
        }

        try {
            GuestAccountResult result;
            if (type == AccountRequestType.GET_GUEST_ACCOUNT) {
                // get() blocks the binder thread until the manager finishes; the renew branch
                // below does the same but without the fixed service id.
                result = getGuestAccountManager().getGuestAccount(this, params.getSid(), PSID).get();
            } else if (type == AccountRequestType.REMOVE_SERVICE_TOKEN_AND_RE_GET) {
                result = getGuestAccountManager().renewServiceToken(this, params.getSid()).get();
            } else {
                letCrashAsync(new IllegalStateException("not here"));
                return com.xiaomi.accountsdk.guestaccount.GuestAccountError.a.toBundle();
            }
            if (result == null) {
                return com.xiaomi.accountsdk.guestaccount.GuestAccountError.a.toBundle();
            }

            GuestAccount account = result.getAccount();
            if (account != null) {
                // The pass token is stripped so it is not part of the Bundle sent back to the
                // calling app.
                result.setAccount(account.withoutPassToken());
            }

            return result.toBundle();
        } catch (InterruptedException e) {
            Logger.warn(TAG, e);
            return com.xiaomi.accountsdk.guestaccount.GuestAccountError.d.toBundle();
        }
    }

    /**
     * Throws the exception on a new thread where nothing catches it, so it becomes an uncaught
     * exception without delaying the current call's return.
     */
    private void letCrashAsync(final RuntimeException e) {
        new Thread() {
            @Override
            public void run() {
                throw e;
            }
        }.start();
    }

    Bundle getGuestAccount(Bundle params, IGuestAccountIntentHandler intentHandler) {
        return getGuestAccountImpl(AccountRequestType.GET_GUEST_ACCOUNT, params, intentHandler);
    }

    private Bundle renewServiceToken(Bundle params, IGuestAccountIntentHandler intentHandler) {
        return getGuestAccountImpl(AccountRequestType.REMOVE_SERVICE_TOKEN_AND_RE_GET, params, intentHandler);
    }

    /**
     * A null result becomes an empty Bundle, while an interrupted wait returns null.
     */
    private Bundle getStoredUserId() {
        try {
            GuestAccountResult result = getStaticGuestAccountManager(this).getStoredUserId().get();
            return result != null ? result.toBundle() : new Bundle();
        } catch (InterruptedException e) {
            Logger.error(TAG, "", e);
            return null;
        }
    }

    private boolean handleIntentRemotely(IGuestAccountIntentHandler intentHandler, Intent intent) {
        boolean res = false;
        if (intentHandler != null) {
            try {
                res = intentHandler.handleIntent(intent);
            } catch (RemoteException e) {
                Logger.warn(TAG, e);
            }
        }
        return res;
    }

    /**
     * Binder entry points; each call delegates to the enclosing service, and the extras given to
     * getStoredUserId are not passed on.
     */
    private class GuestAccountStub extends IGuestAccountService.Stub {

        @Override
        public Bundle getGuestAccount(Bundle extras, IGuestAccountIntentHandler intentHandler) {
            return GuestAccountService.this.getGuestAccount(extras, intentHandler);
        }

        @Override
        public Bundle renewServiceToken(Bundle extras, IGuestAccountIntentHandler intentHandler) {
            return GuestAccountService.this.renewServiceToken(extras, intentHandler);
        }

        @Override
        public Bundle getStoredUserId(Bundle extras) {
            return GuestAccountService.this.getStoredUserId();
        }

        @Override
        public void onXiaomiAccountCTAAllowed() {
            // Nothing to do here.
        }

    }

    private static class PermissionCheckException extends Exception {
        public PermissionCheckException(String message) {
            super(message);
        }
    }
}
