package com.xiaomi.phonenum.phone;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * If a sim card is in service.
 */
public class SIMInService {

    public static class UnknownValueException extends Exception {
        public UnknownValueException(String msg) {
            super(msg);
        }
    }

    /**
     * true if the SIM card identified by given subId is inService, otherwise false.
     *
     * @param context Context
     * @param subId   subId
     * @param timeout milliseconds to wait for the service state
     * @return in service
     * @throws UnknownValueException if missing permission or interrupted.
     */
    public static boolean is(Context context, int subId, long timeout)
            throws UnknownValueException {
        //Cannot call in main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("can not called in main thread");
        }
        //permission READ_PRIVILEGED_PHONE_STATE require system uid.
        if (ContextCompat.checkSelfPermission(context,
                "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context,
                        "android.permission.READ_PRIVILEGED_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            throw new UnknownValueException("missing permission");
        }
        // Scoped to subId so the reported service state is that SIM's, not the default
        // subscription's.
        final TelephonyManager telephonyManager = ((TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE)).createForSubscriptionId(subId);
        final CountDownLatch doneSignal = new CountDownLatch(1);
        // Single-element arrays let the anonymous classes hand values back to this thread.
        final boolean[] resultRef = new boolean[1];
        final PhoneStateListener[] phoneStateListenerRef = new PhoneStateListener[1];
        // The listener is built and registered on the main thread, so its callback runs on the
        // main looper. That is why the caller must be off the main thread, or awaiting would block
        // delivery.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                phoneStateListenerRef[0] = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState state) {
                        resultRef[0] = state.getState() == ServiceState.STATE_IN_SERVICE;
                        doneSignal.countDown();
                    }
                };
                telephonyManager.listen(phoneStateListenerRef[0], PhoneStateListener
                        .LISTEN_SERVICE_STATE);
            }
        });
        try {
            // The await result is ignored. On timeout resultRef keeps its default false, so this
            // returns false rather than throwing.
            doneSignal.await(timeout, TimeUnit.MILLISECONDS);
            return resultRef[0];
        } catch (InterruptedException e) {
            throw new UnknownValueException("thread interrupted");
        } finally {
            // Unregistered on the main looper, after the registration task has run there.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (phoneStateListenerRef[0] != null) {
                        telephonyManager.listen(phoneStateListenerRef[0], PhoneStateListener
                                .LISTEN_NONE);
                    }
                }
            });
        }
    }
}
