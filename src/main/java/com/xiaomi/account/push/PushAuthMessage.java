/*
 * Holds the fields of an authentication push (texts, buttons, confirm and decrypt URLs, opt,
 * userId, warning), together with the create and expire times used to judge staleness. Instances
 * are made only by parse, which fills each field through optString or optLong, so a missing key
 * becomes an empty string or 0.
 */
package com.xiaomi.account.push;

import org.json.JSONException;
import org.json.JSONObject;

import common.Logger;

public class PushAuthMessage {
    private String subType;
    private String title;
    private String description;
    private String positiveButton;
    private String negativeButton;
    private String confirmUrl;
    private String decryptUrl;
    private String warning;

    private String opt;
    private String userId;

    // extra infos for expiration
    private long expireTime;
    /**
     * createTime is read only by getDuration, while isExpired compares expireTime with the current
     * time in seconds.
     */
    private long createTime;

    // Prevent construction
    private PushAuthMessage() {
    }

    /**
     * @param jsonString jsonString, must not be null
     * @return PushAuthMessage, not null
     */
    public static PushAuthMessage parse(String jsonString) {
        // The message is created before parsing so it can be returned even when the JSON is
        // malformed; its fields then keep their Java defaults, which are null strings and zero
        // times.
        PushAuthMessage message = new PushAuthMessage();
        try {
            JSONObject json = new JSONObject(jsonString);
            message.subType = json.optString("subType");
            message.title = json.optString("title");
            message.description = json.optString("description");
            message.positiveButton = json.optString("positiveButton");
            message.negativeButton = json.optString("negativeButton");
            Logger.info("PushAuthMessage", "subType: " + message.subType);

            message.confirmUrl = json.optString("confirmUrl");
            message.decryptUrl = json.optString("decryptUrl");

            message.opt = json.optString("opt");
            message.userId = json.optString("userId");

            // extra expiration related infos
            message.createTime = json.optLong("createTime");
            message.expireTime = json.optLong("expireTime");

            message.warning = json.optString("warning");
        } catch (JSONException e) {
            Logger.info("PushAuthMessage", "cannot parse message: " + message);
        }
        return message;
    }

    public String getConfirmUrl() {
        return confirmUrl;
    }

    public String getDecryptUrl() {
        return decryptUrl;
    }

    public String getDescription() {
        return description;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getNegativeButton() {
        return negativeButton;
    }

    public String getOpt() {
        return opt;
    }

    public String getPositiveButton() {
        return positiveButton;
    }

    public String getSubType() {
        return subType;
    }

    public long getDuration() {
        // For createTime 1000 and expireTime 1300 this gives 300; an absent time counts as 0.
        return expireTime - createTime;
    }

    public String getTitle() {
        return title;
    }

    public String getWarning() {
        return warning;
    }

    // 是否已经过期
    public boolean isExpired() {
        // A zero expireTime, which parse also produces when the key is missing, means the message
        // never expires.
        if (expireTime == 0) {
            return false;
        }

        // An expireTime of 1000 against a current time of 1001 seconds is expired; equal values
        // are not.
        return expireTime < (System.currentTimeMillis() / 1000);
    }
}
