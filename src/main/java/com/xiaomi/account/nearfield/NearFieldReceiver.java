/*
 * Base for handlers of incoming near-field messages: getReceiverType gives the Type value a
 * handler answers to, and onReceive gets that message's Data object and the sender's device id.
 */
package com.xiaomi.account.nearfield;

import android.content.Context;

import org.json.JSONObject;

public abstract class NearFieldReceiver {
    protected Context mContext;
    public NearFieldReceiver(Context context) {
        this.mContext = context;
    }

    /**
     * 获取接收器类型
     */
    public abstract String getReceiverType();

    /**
     * 处理接收到的消息
     * @param jsonObject 消息内容
     * @param deviceId 持续性对端设备ID
     */
    public abstract void onReceive(JSONObject jsonObject, String deviceId);
}
