package com.xiaomi.account;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's account service as Robolectric hosts it (robolectric.properties names it). For an account type that an
 * installed authenticator registers (a service for android.accounts.AccountAuthenticator whose meta-data names the
 * type), getAuthToken, confirmCredentials and addAccount go to that authenticator as the system sends them: the token
 * the system keeps answers first; else it binds the service, calls its IAccountAuthenticator through the binder as the
 * system (which holds ACCOUNT_MANAGER), keeps the token it returns, and hands the result on as AccountManager does
 * (an intent is started when the caller gave an activity, else it is the result; "retry" asks again).
 * getAccountsByTypeAsUser answers for the current user, who holds the accounts; an added account is broadcast as
 * LOGIN_ACCOUNTS_CHANGED. Everything else stays Robolectric's.
 */
@Implements(AccountManager.class)
public class ShadowSystemAccountManager extends ShadowAccountManager {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** The bound authenticators of the running application, as the system keeps its bindings. */
    private static Application boundFor;
    private static final Map<String, IAccountAuthenticator> bound = new HashMap<>();

    @Implementation
    protected Account[] getAccountsByTypeAsUser(String type, UserHandle userHandle) {
        return Process.myUserHandle().equals(userHandle) ? getAccountsByType(type) : new Account[0];
    }

    /** An added account is told to the apps as the system tells it, by LOGIN_ACCOUNTS_CHANGED. */
    @Implementation
    protected boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        boolean added = super.addAccountExplicitly(account, password, userdata);
        if (added) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        }
        return added;
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (account == null || findAuthenticator(account.type) == null) {
            return super.getAuthToken(account, authTokenType, options, activity, callback, handler);
        }
        return requestAuthToken(account, authTokenType, options, false, activity, callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (account == null || findAuthenticator(account.type) == null) {
            return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }
        return requestAuthToken(account, authTokenType, options, notifyAuthFailure, null, callback, handler);
    }

    @Implementation
    protected AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        if (account == null || findAuthenticator(account.type) == null) {
            return super.confirmCredentials(account, options, activity, callback, handler);
        }
        Session session = new Session(account.type, activity, callback, handler, true);
        return session.start(authenticator -> authenticator.confirmCredentials(session, account, options));
    }

    @Implementation
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle addAccountOptions, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        if (findAuthenticator(accountType) == null) {
            return super.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity,
                    callback, handler);
        }
        Bundle options = callerOptions(addAccountOptions);
        Session session = new Session(accountType, activity, callback, handler, true);
        return session.start(authenticator ->
                authenticator.addAccount(session, accountType, authTokenType, requiredFeatures, options));
    }

    private AccountManagerFuture<Bundle> requestAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (authTokenType == null) {
            throw new IllegalArgumentException("authTokenType is null");
        }
        Bundle loginOptions = callerOptions(options);
        if (notifyAuthFailure) {
            loginOptions.putBoolean(AccountManager.KEY_NOTIFY_ON_FAILURE, true);
        }
        Session session = new Session(account.type, activity, callback, handler, false) {
            @Override
            public void onResult(Bundle result) {
                String authToken = result == null ? null : result.getString(AccountManager.KEY_AUTHTOKEN);
                if (authToken != null) {
                    String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                    String type = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
                        onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "the type and name should not be empty");
                        return;
                    }
                    if (!customTokens(type)) {
                        setAuthToken(new Account(name, type), authTokenType, authToken);
                    }
                }
                super.onResult(result);
            }
        };
        String stored = customTokens(account.type) ? null : peekAuthToken(account, authTokenType);
        if (stored != null) {
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_AUTHTOKEN, stored);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            session.deliver(result);
            return session;
        }
        return session.start(authenticator -> authenticator.getAuthToken(session, account, authTokenType, loginOptions));
    }

    /** The caller's options as AccountManager and the system fill them in: the caller's package, uid and pid. */
    private static Bundle callerOptions(Bundle options) {
        Bundle filled = new Bundle();
        if (options != null) {
            filled.putAll(options);
        }
        filled.putString(AccountManager.KEY_ANDROID_PACKAGE_NAME, RuntimeEnvironment.getApplication().getPackageName());
        filled.putInt(AccountManager.KEY_CALLER_UID, Process.myUid());
        filled.putInt(AccountManager.KEY_CALLER_PID, Process.myPid());
        return filled;
    }

    /** The installed service that registers itself as the authenticator of the type, or null. */
    private static ServiceInfo findAuthenticator(String accountType) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (ResolveInfo info : pm.queryIntentServices(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT),
                PackageManager.GET_META_DATA)) {
            if (accountType != null && accountType.equals(attribute(info.serviceInfo, "accountType"))) {
                return info.serviceInfo;
            }
        }
        return null;
    }

    private static boolean customTokens(String accountType) {
        return Boolean.parseBoolean(attribute(findAuthenticator(accountType), "customTokens"));
    }

    /** An attribute of the account-authenticator element in the service's meta-data. */
    private static String attribute(ServiceInfo service, String name) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        try (XmlResourceParser parser = service.loadXmlMetaData(pm, AccountManager.AUTHENTICATOR_META_DATA_NAME)) {
            if (parser == null) {
                return null;
            }
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "account-authenticator".equals(parser.getName())) {
                    return parser.getAttributeValue(ANDROID_NS, name);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /** Binds the authenticator of the type as the system does: the service is created and its binder kept. */
    private static synchronized IAccountAuthenticator bind(String accountType) {
        Application app = RuntimeEnvironment.getApplication();
        if (boundFor != app) {
            bound.clear();
            boundFor = app;
        }
        IAccountAuthenticator authenticator = bound.get(accountType);
        if (authenticator == null) {
            ServiceInfo info = findAuthenticator(accountType);
            Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setClassName(info.packageName, info.name);
            try {
                // Created, attached and bound as the app's process does it for the system, on the calling thread
                // (the caller may wait on the main thread for the answer).
                Service service = Class.forName(info.name).asSubclass(Service.class).getDeclaredConstructor().newInstance();
                ReflectionHelpers.callInstanceMethod(Service.class, service, "attach",
                        ClassParameter.from(Context.class, app.getBaseContext()),
                        ClassParameter.from(ActivityThread.class, null),
                        ClassParameter.from(String.class, info.name),
                        ClassParameter.from(IBinder.class, null),
                        ClassParameter.from(Application.class, app),
                        ClassParameter.from(Object.class, null));
                service.onCreate();
                IBinder binder = service.onBind(intent);
                authenticator = binder == null ? null : IAccountAuthenticator.Stub.asInterface(binder);
            } catch (ReflectiveOperationException e) {
                authenticator = null;
            }
            if (authenticator != null) {
                bound.put(accountType, authenticator);
            }
        }
        return authenticator;
    }

    private interface Call {
        void run(IAccountAuthenticator authenticator) throws RemoteException;
    }

    /**
     * One request: the system's session, which the authenticator answers (also later, from a screen it started), and
     * the future that AccountManager hands its caller.
     */
    private static class Session extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final CompletableFuture<Bundle> future = new CompletableFuture<>();
        private final String accountType;
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private final boolean stripAuthToken;
        private Call call;

        Session(String accountType, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler,
                boolean stripAuthToken) {
            this.accountType = accountType;
            this.activity = activity;
            this.callback = callback;
            this.handler = handler;
            this.stripAuthToken = stripAuthToken;
        }

        Session start(Call call) {
            this.call = call;
            IAccountAuthenticator authenticator = bind(accountType);
            if (authenticator == null) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "bind failure");
                return this;
            }
            // The system calls as itself: the authenticator lets only a holder of ACCOUNT_MANAGER in.
            int caller = android.os.Binder.getCallingUid();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Process.myPid(), Process.SYSTEM_UID,
                    Manifest.permission.ACCOUNT_MANAGER);
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            try {
                call.run(authenticator);
            } catch (RemoteException | RuntimeException e) {
                onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, "remote exception " + e);
            } finally {
                ShadowBinder.setCallingUid(caller);
            }
            return this;
        }

        @Override
        public void onResult(Bundle result) {
            if (result != null && stripAuthToken) {
                result.remove(AccountManager.KEY_AUTHTOKEN);
            }
            deliver(result);
        }

        /** AccountManager's answer to its caller. */
        void deliver(Bundle result) {
            if (result == null) {
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle returned");
                return;
            }
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                // Started for the caller; the request waits for the answer of that screen.
                new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(intent));
            } else if (result.getBoolean("retry")) {
                start(call);
            } else if (future.complete(result)) {
                done();
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            if (code == AccountManager.ERROR_CODE_CANCELED) {
                cancel(true);
                return;
            }
            Exception error;
            if (code == AccountManager.ERROR_CODE_NETWORK_ERROR) {
                error = new IOException(message);
            } else if (code == AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION) {
                error = new UnsupportedOperationException(message);
            } else if (code == AccountManager.ERROR_CODE_BAD_ARGUMENTS) {
                error = new IllegalArgumentException(message);
            } else {
                error = new AuthenticatorException(message);
            }
            if (future.completeExceptionally(error)) {
                done();
            }
        }

        private void done() {
            if (callback != null) {
                (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            boolean cancelled = future.cancel(mayInterruptIfRunning);
            if (cancelled) {
                done();
            }
            return cancelled;
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            return getResult(0, null);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit)
                throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                return unit == null ? future.get() : future.get(timeout, unit);
            } catch (CancellationException | InterruptedException | TimeoutException e) {
                throw new OperationCanceledException(e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof AuthenticatorException) {
                    throw (AuthenticatorException) cause;
                } else if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new AuthenticatorException(cause);
            }
        }
    }
}
