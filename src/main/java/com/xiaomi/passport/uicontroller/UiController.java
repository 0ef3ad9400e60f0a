package com.xiaomi.passport.uicontroller;

import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;

import exception.AuthFailedException;

/**
 * What the sign-in controllers share: the error codes that their calls fail with, and the answer
 * of a check that may be refused by the server.
 */
public abstract class UiController {

    public enum ErrorCode {
        ERROR_UNKNOWN,
        ERROR_NETWORK,
        ERROR_SERVER,
        ERROR_AUTH_FAIL,
        ERROR_ACCESS_DENIED
    }

    public interface Callback {
        void onError(ErrorCode errorCode, String errorMessage);

        void onServerError(ErrorCode errorCode, PassThroughErrorInfo passThroughErrorInfo);

        void onSuccess(boolean result);
    }

    /**
     * Background work a controller runs for a page; when it ends, its callback hears of it on the
     * main thread, unless the page cancelled it.
     */
    public static class Task extends java.util.concurrent.FutureTask<Object> {
        private static final android.os.Handler MAIN_HANDLER = new android.os.Handler(android.os.Looper.getMainLooper());
        private final TaskCallback callback;

        public Task(java.util.concurrent.Callable<Object> work, TaskCallback callback) {
            super(work);
            this.callback = callback;
        }

        @Override
        protected void done() {
            if (callback != null && !isCancelled()) {
                MAIN_HANDLER.post(() -> callback.onTaskDone(this));
            }
        }
    }

    public abstract static class TaskCallback {
        protected abstract void onTaskDone(Task task);
    }

    /** The error code of a failed call. */
    public static ErrorCode getErrorCode(Throwable e) {
        if (e instanceof IOException) {
            return ErrorCode.ERROR_NETWORK;
        } else if (e instanceof AuthenticationFailureException || e instanceof AuthFailedException) {
            return ErrorCode.ERROR_AUTH_FAIL;
        } else if (e instanceof AccessDeniedException) {
            return ErrorCode.ERROR_ACCESS_DENIED;
        } else if (e instanceof InvalidResponseException) {
            return ErrorCode.ERROR_SERVER;
        }
        return ErrorCode.ERROR_UNKNOWN;
    }
}
