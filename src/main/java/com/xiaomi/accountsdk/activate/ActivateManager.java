/*
 * Public entry point that turns each activation request into an ActivateFuture by delegating to
 * its own ActivateSdkHelper, which binds the activation service and completes the future from the
 * service callback. getInstance builds a new manager on every call, so instances share no state.
 * Callers either keep the future and call getResult off the main thread, or use
 * blockingGetActivateInfo, which waits and maps each failure to null.
 */
package com.xiaomi.accountsdk.activate;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ActivateManager {
    private ActivateSdkHelper helper;

    public interface ActivateFuture {
        Object getResult() throws ActivateException, OperationCancelledException, IOException;

        Object getResult(long timeout, TimeUnit timeUnit) throws ActivateException, OperationCancelledException, IOException;
    }

    /**
     * A null context is rejected here; the helper then keeps only the application context of a
     * non-null one.
     */
    private ActivateManager(Context context) {
        if (context != null) {
            this.helper = new ActivateSdkHelper(context);
            return;
        }
        throw new IllegalArgumentException("context should not be null!");
    }

    /**
     * There is no cached instance: each call creates a fresh manager and helper.
     */
    public static ActivateManager getInstance(Context context) {
        return new ActivateManager(context);
    }

    /**
     * enabled is not passed on, so activation always starts with the flag false. startActivate in turn
     * drops source.
     */
    public ActivateFuture startActivateWithDefaults(int simIndex, int featureIndices, String phoneNumber, boolean enabled, String source, int method) {
        return startActivate(simIndex, featureIndices, phoneNumber, source, method, false);
    }

    public ActivateFuture startActivate(int simIndex, int featureIndices, String phoneNumber, String source, int method, boolean enabled) {
        return this.helper.startActivateSim(simIndex, featureIndices, phoneNumber, method, enabled);
    }

    public ActivateFuture fetchVKeyNonce(int simIndex) {
        return this.helper.fetchVKeyNonce(simIndex);
    }

    /**
     * Waits with no timeout, so it must run off the main thread. IOException, ActivateException
     * and OperationCancelledException are logged and turned into null, which
     * ActivateStatusReceiver stores as an empty bundle.
     */
    public Bundle blockingGetActivateInfo(int simIndex) {
        ActivateFuture fetchActivateInfo = fetchActivateInfo(simIndex);
        try {
            return (Bundle) fetchActivateInfo.getResult();
        } catch (IOException e) {
            Log.w("ActivateManager", "blockingGetActivateInfo error and return null:", e);
            return null;
        } catch (ActivateException e) {
            Log.w("ActivateManager", "blockingGetActivateInfo error and return null:", e);
            return null;
        } catch (OperationCancelledException e) {
            Log.w("ActivateManager", "blockingGetActivateInfo error and return null:", e);
            return null;
        }
    }

    public ActivateFuture fetchActivateInfo(int simIndex) {
        return this.helper.fetchActivateInfo(simIndex);
    }
}
