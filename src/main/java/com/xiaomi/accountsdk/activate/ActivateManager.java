package com.xiaomi.accountsdk.activate;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Thin facade over ActivateSdkHelper. getInstance builds a new instance on every call, and nothing
 * is cached.
 */
public class ActivateManager {
    private ActivateSdkHelper helper;

    public interface ActivateFuture {
        Object getResult() throws ActivateException, OperationCancelledException, IOException;

        Object getResult(long j, TimeUnit timeUnit) throws ActivateException, OperationCancelledException, IOException;
    }

    private ActivateManager(Context context) {
        if (context != null) {
            this.helper = new ActivateSdkHelper(context);
            return;
        }
        throw new IllegalArgumentException("context should not be null!");
    }

    public static ActivateManager getInstance(Context context) {
        return new ActivateManager(context);
    }

    /**
     * z is not passed on, so activation always starts with the flag false. startActivate in turn
     * drops str2.
     */
    public ActivateFuture startActivateWithDefaults(int i, int i2, String str, boolean z, String str2, int i3) {
        return startActivate(i, i2, str, str2, i3, false);
    }

    public ActivateFuture startActivate(int i, int i2, String str, String str2, int i3, boolean z) {
        return this.helper.startActivateSim(i, i2, str, i3, z);
    }

    public ActivateFuture fetchVKeyNonce(int i) {
        return this.helper.fetchVKeyNonce(i);
    }

    /**
     * Blocks until the service answers, so it must not be called on the main thread. Every
     * failure, including cancellation, timeout or interruption, is logged and returned as null.
     */
    public Bundle blockingGetActivateInfo(int i) {
        ActivateFuture fetchActivateInfo = fetchActivateInfo(i);
        try {
            return (Bundle) fetchActivateInfo.getResult();
        } catch (IOException e) {
            Log.w("ActivateManager", "blockingGetActivateInfo error and return null:", e);
            return null;
        } catch (ActivateException e2) {
            Log.w("ActivateManager", "blockingGetActivateInfo error and return null:", e2);
            return null;
        } catch (OperationCancelledException e3) {
            Log.w("ActivateManager", "blockingGetActivateInfo error and return null:", e3);
            return null;
        }
    }

    public ActivateFuture fetchActivateInfo(int i) {
        return this.helper.fetchActivateInfo(i);
    }
}
