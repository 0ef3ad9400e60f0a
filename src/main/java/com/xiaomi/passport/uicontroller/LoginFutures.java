package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.ServerResponseException;
import account.error.Step2Exception;
import account.error.UserNotFoundException;
import account.error.VerificationException;

/**
 * Sign-ins that run in the background (see {@link LoginTaskFactory}). Each hands itself to its
 * callback on the main thread when it ends, unless it was cancelled; the callback reads the account
 * with get() and turns a failure back into its own exception with interpretExecutionException.
 */
public final class LoginFutures {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private LoginFutures() {
    }

    public static class PasswordTask extends FutureTask<AccountInfo> {
        private final PasswordCallback callback;

        PasswordTask(Callable<AccountInfo> login, PasswordCallback callback) {
            super(login);
            this.callback = callback;
        }

        @Override
        protected void done() {
            if (callback != null && !isCancelled()) {
                MAIN_HANDLER.post(() -> callback.onResult(this));
            }
        }

        /** Throws what made the password sign-in fail. */
        public void interpretExecutionException(ExecutionException e) throws IOException, CaptchaException,
                UserNotFoundException, InvalidResponseException, AccessDeniedException, AuthException,
                VerificationException, ServerResponseException, DeviceIdException, RemoteException {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof CaptchaException) {
                throw (CaptchaException) cause;
            } else if (cause instanceof UserNotFoundException) {
                throw (UserNotFoundException) cause;
            } else if (cause instanceof InvalidResponseException) {
                throw (InvalidResponseException) cause;
            } else if (cause instanceof AccessDeniedException) {
                throw (AccessDeniedException) cause;
            } else if (cause instanceof AuthException) {
                throw (AuthException) cause;
            } else if (cause instanceof VerificationException) {
                throw (VerificationException) cause;
            } else if (cause instanceof ServerResponseException) {
                throw (ServerResponseException) cause;
            } else if (cause instanceof DeviceIdException) {
                throw (DeviceIdException) cause;
            }
            throw asRemoteException(cause);
        }
    }

    public static class Step2Task extends FutureTask<AccountInfo> {
        private final Step2Callback callback;

        Step2Task(Callable<AccountInfo> login, Step2Callback callback) {
            super(login);
            this.callback = callback;
        }

        @Override
        protected void done() {
            if (callback != null && !isCancelled()) {
                MAIN_HANDLER.post(() -> callback.call(this));
            }
        }

        /** Throws what made the second step fail; a code the server refused is a Step2Exception. */
        public void interpretExecutionException(ExecutionException e) throws IOException, UserNotFoundException,
                InvalidResponseException, AccessDeniedException, AuthException, DeviceIdException, Step2Exception,
                RemoteException {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            } else if (cause instanceof UserNotFoundException) {
                throw (UserNotFoundException) cause;
            } else if (cause instanceof InvalidResponseException) {
                throw (InvalidResponseException) cause;
            } else if (cause instanceof AccessDeniedException) {
                throw (AccessDeniedException) cause;
            } else if (cause instanceof AuthException) {
                throw (AuthException) cause;
            } else if (cause instanceof DeviceIdException) {
                throw (DeviceIdException) cause;
            } else if (cause instanceof VerificationException) {
                throw new Step2Exception();
            }
            throw asRemoteException(cause);
        }
    }

    /** Any other failure, such as a refused service token, as the remote failure the pages report as unknown. */
    private static RemoteException asRemoteException(Throwable cause) {
        RemoteException remote = new RemoteException(cause == null ? "unknown" : String.valueOf(cause.getMessage()));
        remote.initCause(cause);
        return remote;
    }

    public abstract static class PasswordCallback {
        protected abstract void onResult(PasswordTask task);
    }

    public abstract static class Step2Callback {
        protected abstract void call(Step2Task task);
    }
}
