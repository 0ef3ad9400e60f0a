/*
 * Stand-in for Firebase's com.google.firebase.messaging.RemoteMessage (the push SDK could not be
 * had: the registry serves only part of it, and its dependencies do not resolve). A message is a
 * Bundle: "message_id" is its id, "notification_title" and "notification_body" make it a
 * notification message, and every other string is its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String KEY_MESSAGE_ID = "message_id";
    public static final String KEY_NOTIFICATION_TITLE = "notification_title";
    public static final String KEY_NOTIFICATION_BODY = "notification_body";

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public String getMessageId() {
        return mBundle.getString(KEY_MESSAGE_ID);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.equals(KEY_MESSAGE_ID)
                    && !key.equals(KEY_NOTIFICATION_TITLE) && !key.equals(KEY_NOTIFICATION_BODY)) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        if (!mBundle.containsKey(KEY_NOTIFICATION_TITLE) && !mBundle.containsKey(KEY_NOTIFICATION_BODY)) {
            return null;
        }
        return new Notification(mBundle.getString(KEY_NOTIFICATION_TITLE), mBundle.getString(KEY_NOTIFICATION_BODY));
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
