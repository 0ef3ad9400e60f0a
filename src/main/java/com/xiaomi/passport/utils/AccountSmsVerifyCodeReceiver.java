package com.xiaomi.passport.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an incoming SMS (the SMS_RECEIVED broadcast) and hands the verification code in it, the
 * first run of 4 to 8 digits, to its callback with the sender and the whole text. A message
 * without such a code is ignored.
 */
public class AccountSmsVerifyCodeReceiver extends BroadcastReceiver {
    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,8})(?!\\d)");

    public interface SmsCodeCallback {
        void onSmsReceived(String phone, String code, String smsContent);
    }

    /** A listener that shows a received code to the user: the message, the code and the full text. */
    public interface SmsVerifyCodeMessageListener {
        void onReceived(String messageBody, String verifyCode, String fullMsg);
    }

    private final SmsCodeCallback mCallback;

    public AccountSmsVerifyCodeReceiver(SmsCodeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null || mCallback == null) {
            return;
        }
        String format = extras.getString("format");
        StringBuilder body = new StringBuilder();
        String sender = null;
        // The parts of one long message come together; their texts are joined before matching.
        for (Object pdu : pdus) {
            SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
            if (message == null) {
                continue;
            }
            if (sender == null) {
                sender = message.getOriginatingAddress();
            }
            body.append(message.getMessageBody());
        }
        String code = extractCode(body.toString());
        if (code != null) {
            mCallback.onSmsReceived(sender, code, body.toString());
        }
    }

    /** The first run of 4 to 8 digits in the text, or null. */
    static String extractCode(String text) {
        Matcher matcher = CODE_PATTERN.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
