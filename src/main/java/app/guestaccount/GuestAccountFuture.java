/*
 * Narrows a BaseFuture to GuestAccountResult values and turns a failed computation into a fixed
 * failure result instead of an exception.
 */
package app.guestaccount;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.xiaomi.accountsdk.guestaccount.GuestAccountDefaults;

import future.BaseFuture;
import common.Logger;

public final class GuestAccountFuture extends BaseFuture {
    public GuestAccountFuture() {
    }

    @Override
    public GuestAccountResult get() {
        try {
            return (GuestAccountResult) super.get();
        } catch (ExecutionException e) {
            Logger.warn("GuestAccountFuture", "get()", e);
            return GuestAccountDefaults.FAILED_RESULT;
        }
    }

    @Override
    public GuestAccountResult get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        try {
            return (GuestAccountResult) super.get(timeout, unit);
        } catch (ExecutionException e) {
            Logger.warn("GuestAccountFuture", "get(,)", e);
            return GuestAccountDefaults.FAILED_RESULT;
        }
    }
}
