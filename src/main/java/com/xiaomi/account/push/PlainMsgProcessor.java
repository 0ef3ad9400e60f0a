/*
 * Turns a raw push payload string into a PlainMessage holding its type, subType and parsed JSON,
 * for PushMessageHandler to route. Only the type twoFactorAuth is accepted. A null context, an
 * empty string, malformed JSON or any other type yields null after logging.
 */
package com.xiaomi.account.push;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

/**
 * 解析plaintext的push消息
 */
public abstract class PlainMsgProcessor {
    private static final String TAG = "PlainMsgProcessor";

    public static class PlainMessage {
        public final String type;
        public final String subType;
        /**
         * The whole parsed object is kept so later handlers can reparse it as a PushAuthMessage.
         */
        public final JSONObject json;

        public PlainMessage(String type, String subType, JSONObject json) {
            this.type = type;
            this.subType = subType;
            this.json = json;
        }
    }

    /**
     * 解析push消息type
     *
     * @param context    context
     * @param jsonString json String
     * @return PlainMessage if exist, or null if not a plain message.
     */
    public static PlainMessage parseMessage(Context context, String jsonString) {
        if (context == null) {
            Logger.info(TAG, "context is null");
            return null;
        }

        if (TextUtils.isEmpty(jsonString)) {
            Logger.info(TAG, "empty push message");
            return null;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            final String type = json.optString("type");
            // optString returns an empty string rather than throwing when a key is absent, so a
            // missing subType is stored as empty.
            final String subType = json.optString("subType");

            if (type == null) {
                Logger.info(TAG, "type == null");
                return null;
            }

            if ("twoFactorAuth".equals(type)) {
                return new PlainMessage(
                        "twoFactorAuth",
                        subType, json);
            }

            Logger.info(TAG, "not support the push type");
        } catch (JSONException e) {
            Logger.error(TAG, "process push jsonContent", e);
        }

        return null;
    }
}
