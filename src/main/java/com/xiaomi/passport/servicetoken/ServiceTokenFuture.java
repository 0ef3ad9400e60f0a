package com.xiaomi.passport.servicetoken;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A token request running in the background. get() waits for it and never throws: a failure comes back
 * as a result with its error code.
 */
public class ServiceTokenFuture extends FutureTask<ServiceTokenResult> {
    private final String sid;

    public ServiceTokenFuture(String sid, Callable<ServiceTokenResult> callable) {
        super(callable);
        this.sid = sid;
    }

    @Override
    public ServiceTokenResult get() {
        try {
            return super.get();
        } catch (InterruptedException e) {
            return error(ServiceTokenResult.ErrorCode.ERROR_CANCELLED, e);
        } catch (ExecutionException e) {
            return error(ServiceTokenResult.ErrorCode.ERROR_UNKNOWN, e.getCause());
        }
    }

    @Override
    public ServiceTokenResult get(long timeout, TimeUnit unit) {
        try {
            return super.get(timeout, unit);
        } catch (InterruptedException e) {
            return error(ServiceTokenResult.ErrorCode.ERROR_CANCELLED, e);
        } catch (ExecutionException e) {
            return error(ServiceTokenResult.ErrorCode.ERROR_UNKNOWN, e.getCause());
        } catch (TimeoutException e) {
            return error(ServiceTokenResult.ErrorCode.ERROR_TIME_OUT, e);
        }
    }

    private ServiceTokenResult error(ServiceTokenResult.ErrorCode code, Throwable t) {
        return new ServiceTokenResult.Builder(sid).errorCode(code).errorMessage(String.valueOf(t)).build();
    }
}
