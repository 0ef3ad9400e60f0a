package sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends a text SMS through the platform SmsManager.
 */
public class SmsSender {
    private static final String ACTION_SENT = "sms.SmsSender.SENT";

    /** Sends from the default SIM without waiting for the radio. */
    public static void send(Context context, String destination, String body) {
        SmsManager.getDefault().sendTextMessage(destination, null, body, null, null);
    }

    /**
     * Sends from the SIM in {@code slot} and waits up to {@code timeoutMs} for the radio's
     * result: true when it reports the SMS sent.
     */
    public static boolean send(Context context, int slot, String destination, String body, long timeoutMs)
            throws TimeoutException, SmsSendException, InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final int[] resultCode = new int[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                resultCode[0] = getResultCode();
                done.countDown();
            }
        };
        Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ACTION_SENT);
        if (Build.VERSION.SDK_INT >= 33) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        try {
            PendingIntent sent = PendingIntent.getBroadcast(app, 0,
                    new Intent(ACTION_SENT).setPackage(app.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            try {
                smsManagerFor(app, slot).sendTextMessage(destination, null, body, sent, null);
            } catch (RuntimeException e) {
                throw new SmsSendException(String.valueOf(e));
            }
            if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("no send result in " + timeoutMs + " ms");
            }
            if (resultCode[0] != Activity.RESULT_OK) {
                throw new SmsSendException("send failed with result " + resultCode[0]);
            }
            return true;
        } finally {
            app.unregisterReceiver(receiver);
        }
    }

    private static SmsManager smsManagerFor(Context context, int slot) {
        SubscriptionManager subscriptions = context.getSystemService(SubscriptionManager.class);
        int[] ids = Build.VERSION.SDK_INT >= 29 && subscriptions != null ? subscriptions.getSubscriptionIds(slot) : null;
        if (ids != null && ids.length > 0) {
            return SmsManager.getSmsManagerForSubscriptionId(ids[0]);
        }
        return SmsManager.getDefault();
    }
}
