/*
 * Intercepts Firebase messaging callbacks, logs each event, then passes it on to a subclass hook;
 * the overrides are final, so subclasses react only through the three abstract methods.
 */
package com.xiaomi.fcmwrapper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import p7.FcmLog;

/**
 * 封装重写 FCMService，添加了重要的 log 打印
 */
public abstract class BaseMiFCMService extends FirebaseMessagingService {

    @Override
    public final void onDeletedMessages() {
        super.onDeletedMessages();
        FcmLog.info("Fcm messages deleted.");
        onFCMDeletedMessages();
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Any error while reading or logging the message is caught here, so onFCMMessageReceived
        // still runs.
        try {
            Map<String, String> data = message.getData();
            // "[null]" is logged only when the data map is absent; a map without the key logs
            // null.
            String msgId = "[null]";
            if (data != null) {
                msgId = data.get("mi.message_id");
            }
            // A notification payload is logged as a foreground notification, anything else as a
            // data message.
            if (message.getNotification() != null) {
                FcmLog.info("Rcv fcm notification msg in foreground. m.MsgId = " + msgId + " g.MsgId = " + message.getMessageId());
            } else {
                FcmLog.info("Rcv fcm data msg. m.MsgId = " + msgId + " g.MsgId = " + message.getMessageId());
            }
        } catch (Throwable t) {
            FcmLog.error("Check fcm msg error: " + t);
        }
        onFCMMessageReceived(message);
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        // Only the logged copy goes through maskSecret; the hook receives the full token.
        FcmLog.info("Fcm token refreshed: " + FcmLog.maskSecret(token, 3));
        onFCMNewToken(token);
    }

    public abstract void onFCMMessageReceived(RemoteMessage remoteMessage);

    public abstract void onFCMDeletedMessages();

    public abstract void onFCMNewToken(String token);
}
