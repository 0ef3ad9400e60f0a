/*
 * Stand-in for the maker's push SDK receiver com.xiaomi.mipush.sdk.PushMessageReceiver (not
 * served): a BroadcastReceiver that hands what the push service broadcasts to the app's callbacks.
 * A command result comes in the extra "key_command" (a MiPushCommandMessage); a message in
 * "key_message" (a MiPushMessage), with "message_type" "notification_arrived" or
 * "notification_clicked" for a notification message, else handed on as a pass-through message.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String TYPE_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String TYPE_NOTIFICATION_CLICKED = "notification_clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable command = intent.getSerializableExtra(KEY_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) command);
            return;
        }
        Serializable message = intent.getSerializableExtra(KEY_MESSAGE);
        if (!(message instanceof MiPushMessage)) {
            Logger.log("push broadcast without a message");
            return;
        }
        MiPushMessage pushMessage = (MiPushMessage) message;
        String type = intent.getStringExtra(KEY_MESSAGE_TYPE);
        if (TYPE_NOTIFICATION_ARRIVED.equals(type)) {
            onNotificationMessageArrived(context, pushMessage);
        } else if (TYPE_NOTIFICATION_CLICKED.equals(type)) {
            onNotificationMessageClicked(context, pushMessage);
        } else {
            onReceivePassThroughMessage(context, pushMessage);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
