/*
 * Stand-in for the maker's SMS-uplink SDK class com.xiaomi.uplink.SmsUplinkUtils (not served).
 * Sending an uplink SMS needs the phone's radio and the carrier's gateway, which this machine does
 * not have: sending always fails with UplinkSendSmsFailedException.
 */
package com.xiaomi.uplink;

import android.content.Context;

import java.util.concurrent.TimeoutException;

public class SmsUplinkUtils {
    public static boolean sendSmsAndWaitForResult(Context context, int slotId, String gateway, String text,
            long timeoutMs) throws TimeoutException, UplinkSendSmsFailedException {
        throw new UplinkSendSmsFailedException("no radio to send the uplink SMS to " + gateway);
    }
}
