/*
 * Keeps the table that maps a message Type to its NearFieldReceiver. registerAllReceivers creates
 * each listed receiver class with the application context and files it under its getReceiverType
 * value. AccountContinuityService looks receivers up with getReceiver when packets arrive, and
 * before registration every lookup returns null.
 */
package com.xiaomi.account.nearfield;

import android.content.Context;

import com.xiaomi.account.invitemember.NearFieldInviteMemberReceiver;

import common.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class NearFieldReceiverManager {

    private static volatile NearFieldReceiverManager instance;

    private static Context appContext;

    public static NearFieldReceiverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NearFieldReceiverManager.class) {
                if (instance == null) {
                    instance = new NearFieldReceiverManager(context);
                }
            }
        }
        return instance;
    }

    private NearFieldReceiverManager(Context context) {
        // appContext is static and set only here, so registerReceiver relies on getInstance having
        // run; registerAllReceivers, being an instance method, is only reachable after that.
        this.appContext = context.getApplicationContext();
    }

    private static final HashMap<String, NearFieldReceiver> receivers = new HashMap<>();

    /**
     * 获取处理器
     */
    public static NearFieldReceiver getReceiver(String type) {
        return receivers.get(type);
    }

    /**
     * 公共注册方法（核心复用）
     */
    private static void registerReceiver(Class<? extends NearFieldReceiver> receiverClass) {
        try {
            // Needs a public constructor taking exactly one Context. A class without one, or a
            // constructor that throws, is logged and skipped, and a later receiver with the same
            // type replaces the earlier one.
            Constructor<? extends NearFieldReceiver> constructor = receiverClass.getConstructor(Context.class);
            NearFieldReceiver receiver = constructor.newInstance(appContext);
            String type = receiver.getReceiverType();
            receivers.put(type, receiver);
            Logger.log("NearFieldReceiverManager", "Register receiver: " + type);
        } catch (Exception e) {
            // 记录错误日志，但不中断其他接收器的注册
            Logger.logError("NearFieldReceiverManager", "Receiver creation failed: " + receiverClass.getSimpleName(), e);
        }
    }

    /**
     * 注册所有处理器
     */
    public void registerAllReceivers() {
        registerReceiver(NearFieldInviteMemberReceiver.class);
    }
}
