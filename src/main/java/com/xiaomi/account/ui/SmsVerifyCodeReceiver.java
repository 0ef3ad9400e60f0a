/*
 * Watches incoming SMS broadcasts for a verification code. Each PDU in the broadcast is turned
 * into a message whose whole body is matched against the caller's regex. The first capture group
 * is handed to the listener. The listener and pattern both come from the constructor, and the
 * listener may fire once for every matching message in one broadcast.
 */
package com.xiaomi.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * listener of sms pass through broadcast
 */
public class SmsVerifyCodeReceiver extends BroadcastReceiver {
    private static final String TAG = SmsVerifyCodeReceiver.class.getSimpleName();

    /**
     * Listener of new coming message
     */
    public interface SmsVerifyCodeMessageListener {
        void onReceived(String verifyCode);
    }

    private SmsVerifyCodeMessageListener mSmsVerifyCodeMessageListener;
    private String mPattern;

    /**
     * Constructor
     * @param smsVerifyCodeMessageListener listener of new coming message
     * @param messagePattern regular expression pattern for verification code extraction
     */
    public SmsVerifyCodeReceiver(SmsVerifyCodeMessageListener smsVerifyCodeMessageListener, String messagePattern) {
        mSmsVerifyCodeMessageListener = smsVerifyCodeMessageListener;
        mPattern = messagePattern;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            AccountLog.i(TAG, "bundle is null");
        } else {
            // The pattern string is compiled again on every broadcast; it must define at least one
            // capturing group because group(1) is read on a match.
            Pattern smsPattern = Pattern.compile(mPattern);
            // The "pdus" extra holds one raw byte array per message part, each decoded separately
            // below.
            Object[] smsObjectArray = (Object[]) bundle.get("pdus");
            for (Object pdu : smsObjectArray) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                String body = message.getMessageBody();
                Matcher matcher = smsPattern.matcher(body);
                // matches() needs the entire body to fit the pattern, so the regex must account
                // for any text around the code, not just the code itself.
                if (matcher.matches()) {
                    String verifyCode = matcher.group(1);
                    mSmsVerifyCodeMessageListener.onReceived(verifyCode);
                }
            }
        }
    }
}
