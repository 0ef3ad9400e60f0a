/*
 * Holds one process-wide push event handler that receives plain messages, safe messages and
 * registration results. The default handler only logs each event, and setHandler swaps in another
 * implementation. The field is volatile so a handler set on one thread is seen by getHandler
 * callers on other threads.
 */
package com.xiaomi.account.push;

import android.content.Context;

import common.Logger;

public abstract class PushEventHandler {
    private static volatile PushEventHandler handler = new PushEventHandler() {
        private final String tag = "DefPushEventHandler";

        @Override
        public void onReceivedPlainMessage(Context appContext, String content,
                                           int notifyId) {
            Logger.info(tag, "onReceivedPlainMessage: " + content);
        }

        @Override
        public void onReceivedSafeMessage(Context appContext, String content) {
            Logger.info(tag, "onReceivedSafeMessage: " + content);
        }

        @Override
        public void onRegisterSucceed(Context appContext, String regId) {
            Logger.info(tag, "onRegisterSucceed: " + regId);
        }
    };

    public static PushEventHandler getHandler() {
        return handler;
    }

    public static void setHandler(PushEventHandler customHandler) {
        // Any value is stored as given, null included, and replaces the previous handler.
        handler = customHandler;
    }

    public abstract void onReceivedPlainMessage(Context appContext, String content, int notifyId);

    public abstract void onReceivedSafeMessage(Context appContext, String content);

    public abstract void onRegisterSucceed(Context appContext, String regId);
}
