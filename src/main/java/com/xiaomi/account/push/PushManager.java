package com.xiaomi.account.push;

import android.content.Context;

/**
 * Hands push events from the FCM service and the notification proxy to the registered
 * PushEventHandler.
 */
public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void processPlainMessage(Context context, String content, int notifyId) {
        PushEventHandler.getHandler().onReceivedPlainMessage(context, content, notifyId);
    }

    public void processSafeMessage(Context context, String content) {
        PushEventHandler.getHandler().onReceivedSafeMessage(context, content);
    }

    public void onNewToken(Context context, String token) {
        PushEventHandler.getHandler().onRegisterSucceed(context, token);
    }
}
