/*
 * Relays the find-device status update broadcast to callbacks kept in one static list, which every
 * receiver instance shares. addCallback and removeCallback edit that list from anywhere. onReceive
 * checks the action and, when the list is not empty, calls onStatusUpdate on each entry in the
 * order they were added.
 */
package com.xiaomi.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import common.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 查找设备状态更新广播接收器
 * 负责监听查找设备状态变化广播并通知所有相关模块
 */
public class FindDeviceStatusUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "FindDeviceStatusUpdateReceiver";
    
    public static final String ACTION_UPDATE_FIND_DEVICE_STATUS = "com.xiaomi.account.action.UPDATE_FIND_DEVICE_STATUS";
    
    /**
     * Static, so a callback outlives any one receiver and stays until removeCallback is called.
     * The copy-on-write list lets callbacks be added or removed while a broadcast is being
     * delivered.
     */
    private static final List<Callback> sCallbacks = new CopyOnWriteArrayList<>();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTION_UPDATE_FIND_DEVICE_STATUS)) {
                Logger.log(TAG, "Received find device status update broadcast");
                
                if (sCallbacks.isEmpty()) {
                    Logger.log(TAG, "No callback registered, ignoring broadcast");
                    return;
                }
                
                // Iterates a snapshot of the list, so a callback removed during this loop still
                // runs this time and one added during it waits for the next broadcast.
                for (Callback callback : sCallbacks) {
                    callback.onStatusUpdate();
                }
            }
        }
    }

    /**
     * 添加状态更新回调
     */
    public static void addCallback(Callback callback) {
        // Duplicates are judged by equals, so adding the same callback twice leaves one entry and
        // it is notified once.
        if (callback != null && !sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
            Logger.log(TAG, "Added callback, total callbacks: " + sCallbacks.size());
        }
    }

    /**
     * 移除状态更新回调
     */
    public static void removeCallback(Callback callback) {
        if (callback != null) {
            sCallbacks.remove(callback);
            Logger.log(TAG, "Removed callback, remaining callbacks: " + sCallbacks.size());
        }
    }
    
    /**
     * 状态更新回调接口
     */
    public interface Callback {
        /**
         * 当查找设备状态需要更新时调用
         */
        void onStatusUpdate();
    }
}
