/*
 * Answers "true" or "false" for whether a subscription reports STATE_IN_SERVICE. It blocks the
 * calling worker thread until the first service-state callback arrives or the timeout passes.
 * Registering and unregistering the PhoneStateListener are both posted to the main looper while
 * the caller waits on a one-count latch. The callback's answer travels back through a one-element
 * array.
 */
package telephony.sim2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import checker.CheckException;
import checker.StateChecker;

/**
 * Checks whether a subscription is in service.
 * params2[0] is the sub id, params2[1] the timeout in ms.
 */
public class ServiceStateChecker implements StateChecker {
    @Override
    public String check(Context context, String... params2) throws CheckException {
        // The listener is registered from the main looper. Waiting on the main thread would block
        // the thread that must register it, so the check could only time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new CheckException("can not called in main thread");
        }
        if (params2 == null || params2.length < 2) {
            throw new CheckException("error params: need sub id and timeoutMs");
        }
        int subId;
        long timeoutMs;
        try {
            // A non-numeric value such as "abc" is wrapped in a CheckException.
            subId = Integer.valueOf(params2[0]);
            timeoutMs = Long.valueOf(params2[1]);
        } catch (NumberFormatException e) {
            throw new CheckException(e);
        }
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).
                createForSubscriptionId(subId);

        // The first callback releases the wait. Later callbacks leave the count at zero but may
        // still overwrite result[0] after the value has been read.
        CountDownLatch latch = new CountDownLatch(1);
        // One-element arrays let the anonymous classes write values back, since they can only
        // capture effectively final locals.
        final boolean[] result = new boolean[1];
        final PhoneStateListener[] listenerHolder = new PhoneStateListener[1];

        // the listener must be registered on a looper thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listenerHolder[0] = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        result[0] = serviceState.getState() == ServiceState.STATE_IN_SERVICE;
                        latch.countDown();
                    }
                };
                tm.listen(listenerHolder[0], PhoneStateListener.LISTEN_SERVICE_STATE);
            }
        });

        try {
            // await's return value is ignored, so a timeout returns "false" from the array's
            // default. For example, timeoutMs 3000 with no callback returns "false" after about 3
            // seconds.
            latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            return Boolean.toString(result[0]);
        } catch (InterruptedException e) {
            throw new CheckException("thread interrupted");
        } finally {
            // Unregistration is queued behind the registration on the main looper, so it sees the
            // listener once the main thread has created it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listenerHolder[0] != null) {
                        tm.listen(listenerHolder[0], PhoneStateListener.LISTEN_NONE);
                    }
                }
            });
        }
    }
}
