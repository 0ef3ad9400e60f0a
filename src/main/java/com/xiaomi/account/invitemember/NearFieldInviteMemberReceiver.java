/*
 * Receives nearby-device messages of type "invite_type" and turns incoming invitations into a
 * notification. The message and the sending device id are handed to the InviteFocusNotifier
 * singleton.
 */
package com.xiaomi.account.invitemember;

import android.content.Context;

import com.xiaomi.account.nearfield.NearFieldReceiver;

import common.Logger;

import org.json.JSONObject;

public class NearFieldInviteMemberReceiver extends NearFieldReceiver {
    private static final String TAG = "NearFieldInviteMemberReceiver";
    private Context mContext;
    private static final String RECEIVER_TYPE = "invite_type";
    private InviteFocusNotifier mFocusNotification;

    public NearFieldInviteMemberReceiver(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public String getReceiverType() {
        return RECEIVER_TYPE;
    }

    @Override
    public void onReceive(JSONObject data, String deviceId) {
        Logger.info(TAG, "sendData>>>" + data.toString());
        // Replies from sendReplyMessage share this type but carry is_reply true. They end here, so
        // they never show up as invitations.
        if (data.optBoolean("is_reply", false)) {
            //接收端对发送端的应答消息
            return;
        }
        mFocusNotification = InviteFocusNotifier.getInstance(mContext);
        mFocusNotification.sendNotification(data, deviceId);
    }
}
