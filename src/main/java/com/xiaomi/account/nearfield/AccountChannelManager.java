/*
 * Caches open continuity Channels so repeated sends to the same peer reuse one link instead of
 * opening a new one. Each entry is keyed by peer device, business type and SEND or REPLY. An entry
 * counts as reusable only while it has been used within the last 300000 ms (five minutes), and
 * getChannel refreshes that time on every hit. storeChannel replaces any entry under the same key
 * and schedules a check on a single background thread, which removes the entry once it has sat
 * idle past that window. Entries also leave the map when the platform reports the channel
 * released, or when clearAllChannelsByType destroys them by business type.
 */
package com.xiaomi.account.nearfield;

import android.content.Context;

import com.xiaomi.continuity.channel.Channel;
import com.xiaomi.continuity.channel.ChannelManager;

import common.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 账户持续性子服务管理器
 * 负责管理来自同一个设备和同一个业务类型的多个Channel
 * 统一管理Channel的生命周期，防止重复创建和资源泄漏
 */
public class AccountChannelManager {
    
    /**
     * Channel类型枚举
     */
    public enum ChannelType {
        SEND,      // 发送型channel
        REPLY      // 回复型channel
    }
    
    /**
     * Channel记录类，包装Channel信息
     */
    private static class ChannelRecord {
        final Channel channel;
        final ChannelType type;
        /**
         * touch writes this on caller threads and removeIfExpired reads it on the scheduler
         * thread; volatile makes each write visible there.
         */
        volatile long lastUsedTime;  // 最后使用时间，用于TTL管理
        
        ChannelRecord(Channel channel, long lastUsedTime, ChannelType type) {
            this.channel = channel;
            this.lastUsedTime = lastUsedTime;
            this.type = type;
        }
        
        /**
         * 检查channel是否有效
         */
        boolean isValid() {
            if(this.channel == null){
                Logger.log(TAG, "channel is null");
            }
            Logger.log(TAG, "timediff" + (System.currentTimeMillis() - lastUsedTime));
            // Valid means a non-null channel idle for strictly less than 300000 ms. An invalid
            // record is not removed here: it stays in the map until the scheduled check or a
            // release removes it.
            return this.channel != null && 
                   (System.currentTimeMillis() - lastUsedTime) < 300000; // 5分钟有效期
        }
        
        /**
         * 更新使用时间
         */
        void touch() {
            this.lastUsedTime = System.currentTimeMillis();
        }
    }
    
    private static final String TAG = "AccountChannelManager";

    
    // 单例模式
    private static volatile AccountChannelManager instance;
    /**
     * Application context of the first caller, used only to reach ChannelManager when clearing
     * channels; later getInstance calls ignore their context argument.
     */
    private Context context;

    private AccountChannelManager(Context context) {
        this.context = context.getApplicationContext();
    }
    
    public static AccountChannelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountChannelManager.class) {
                if (instance == null) {
                    instance = new AccountChannelManager(context);
                }
            }
        }
        return instance;
    }
    
    // 存储channel的主要数据结构: key = "deviceId_type_channelType"
    private final ConcurrentHashMap<String, ChannelRecord> channelMap = new ConcurrentHashMap<>();
    
    // 清理过期channel的调度器
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    
    /**
     * 生成channel存储的key
     * @param deviceId 对端设备ID
     * @param type 业务类型
     * @param channelType channel类型
     * @return 复合key
     */
    private String buildKey(String deviceId, String type, ChannelType channelType) {
        // Example: device "d1", type "invite" and REPLY give "d1_invite_REPLY", so the same device
        // and type can hold a SEND and a REPLY channel side by side.
        return deviceId + "_"+ type + "_" + channelType.name();
    }
    
    /**
     * 获取可复用的channel
     * @param deviceId 对端设备ID
     * @param type 业务类型
     * @param channelType channel类型
     * @return 如果存在可复用的channel则返回，否则返回null
     */
    public Channel getChannel(String deviceId, String type, ChannelType channelType) {
        String key = buildKey(deviceId, type, channelType);
        Logger.log(TAG, "getChannel by key: " + key);
        
        // A missing record and an expired one both give null, which makes NearFieldTransmitter
        // open a new channel. A hit calls touch, so steady use keeps pushing expiry forward.
        ChannelRecord record = channelMap.get(key);
        if (record != null && record.isValid()) {
            // 更新使用时间
            record.touch();
            Logger.log(TAG, "Using existing channel: " + key);
            return record.channel;
        } else {
            Logger.log(TAG, channelMap.toString());
            return null;
        }
    }
    
    /**
     * 存储新创建的channel
     * @param deviceId 对端设备ID
     * @param type 业务类型
     * @param channel 新创建的Channel
     * @param channelType channel类型
     */
    public void storeChannel(String deviceId, String type, Channel channel, ChannelType channelType) {
        String key = buildKey(deviceId, type, channelType);
        ChannelRecord record = new ChannelRecord(channel, System.currentTimeMillis(), channelType);
        
        // put replaces an earlier record for the key without destroying its channel, and each
        // store schedules one more check. A check reads whatever record is under the key when it
        // runs, so older pending checks act on this newest record.
        channelMap.put(key, record);
        
        // 调度清理任务
        scheduleExpiry(key);
        
        Logger.log(TAG, "Store channel: " + key + ", type: " + channelType);
    }
    
    /**
     * 安排channel过期清理任务
     * @param key channel的key
     */
    private void scheduleExpiry(String key) {
        scheduler.schedule(() -> removeIfExpired(key), 300000, TimeUnit.MILLISECONDS); // 5分钟后检查
    }

    private void removeIfExpired(String key) {
        ChannelRecord record = channelMap.get(key);
        // Example: a record stored at t=0 and touched at t=120000 is checked at t=300000. The
        // check sees 180000 ms idle, keeps the record and reschedules itself. A key that is
        // already gone ends that chain of checks.
        if (record != null && 
            (System.currentTimeMillis() - record.lastUsedTime) > 300000) {
            channelMap.remove(key);
            Logger.log(TAG, "Timeout, wiping channel: " + key);
        } else if (record != null) {
            long remaining = 300000 - (System.currentTimeMillis() - record.lastUsedTime);
            // The delay is the time left in the window plus 1 ms, here 300000 - 180000 + 1 =
            // 120001 ms, so the next check sees idle time just over 300000 and the > test passes;
            // max keeps the delay non-negative.
            scheduler.schedule(() -> removeIfExpired(key), Math.max(remaining, 0) + 1, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 当channel被释放时调用此方法
     * @param channel 被释放的channel
     */
    public void onChannelReleased(Channel channel) {
        // 从所有缓存中移除指定的channel
        channelMap.entrySet().removeIf(
            entry -> matchesReleasedChannel(channel, entry)
        );
    }
    
    // 检查并日志记录被释放的channel
    private static boolean matchesReleasedChannel(Channel channel, Map.Entry<String, ChannelRecord> entry) {
        // Matching is by object identity, so every key holding the released Channel is dropped,
        // including both its SEND and REPLY entries; the channel is only forgotten here, not
        // destroyed.
        if (entry.getValue().channel == channel) {
            Logger.log(TAG, "Channel being released，remove froom manager: " + entry.getKey());
            return true;
        }
        return false;
    }

    /**
     * 获取当前存储的channel数量
     * @return channel数量
     */
    public int getChannelCount() {
        return channelMap.size();
    }
    
    /**
     * 根据业务类型清除所有相关的channel并断开链接
     * @param type 业务类型
     */
    public void clearAllChannelsByType(String type) {
        if (type == null || type.isEmpty()) {
            Logger.log(TAG, "clearAllChannelsByType: type is null or empty");
            return;
        }
        
        // 获取ChannelManager实例用于释放模组层channel
        ChannelManager channelManager = ChannelManager.getInstance(context);
        
        // 用于计数被清除的channel
        AtomicInteger removedCount = new AtomicInteger(0);
        
        // 遍历并移除所有指定类型的channel
        channelMap.entrySet().removeIf(
            entry -> destroyMatchingChannel(type, channelManager, removedCount, entry)
        );
        
        // removedCount is an AtomicInteger because the removeIf lambda cannot assign a local int.
        // It counts every matched entry, including ones whose destroy call failed.
        Logger.log(TAG, "clearAllChannelsByType: cleared " + removedCount + " channels for type: " + type);
    }
    
    // 检查并销毁匹配的channel
    private static boolean destroyMatchingChannel(String type, ChannelManager channelManager, 
                                                AtomicInteger removedCount, 
                                                Map.Entry<String, ChannelRecord> entry) {
        // Matching uses the key suffix "_<type>_SEND" or "_<type>_REPLY", which clears both kinds
        // for every device. For example, type "invite" matches both "d1_invite_SEND" and
        // "d2_invite_REPLY".
        String key = entry.getKey();
        ChannelRecord record = entry.getValue();
        
        // 检查key是否包含指定的type
        if (key.endsWith("_" + type + "_" + ChannelType.SEND.name())
                || key.endsWith("_" + type + "_" + ChannelType.REPLY.name())) {
            // 尝试释放模组层channel
            if (record != null && record.channel != null) {
                try {
                    // destroyChannel tears the channel down at the platform layer by its id. A
                    // failure is only logged, and the entry is still removed because the method
                    // returns true either way.
                    channelManager.destroyChannel(record.channel.getChannelId());
                    Logger.log(TAG, "Destroy channel by type: " + key);
                } catch (Exception e) {
                    Logger.log(TAG, "destroy channel failed: " + key + ", error: " + e.getMessage());
                }
            }
            removedCount.getAndIncrement();
            return true;
        }
        return false;
    }
}
