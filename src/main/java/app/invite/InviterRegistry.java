/*
 * Process-wide registry that maps each InviteChannel to its Inviter. The first getInstance call
 * builds the single instance from that context's application context and registers four default
 * inviters; later calls ignore their argument. register replaces an entry, but only when the
 * running package matches a fixed account package name. getAvailableChannels asks each registered
 * inviter whether it can be used at that moment.
 */
package app.invite;

import android.content.Context;

import invite.InviteChannel;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 邀请方式注册表，默认注册微信、账号、二维码和短信四种邀请方式
 */
public class InviterRegistry {
    private final Map inviters;
    private final Context appContext;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed registry to
     * other threads.
     */
    private static volatile InviterRegistry instance;

    private InviterRegistry(Context context) {
        // Keeping the application context prevents the singleton from holding on to an activity.
        this.appContext = context.getApplicationContext();
        // A concurrent map lets lookups and registrations happen from different threads without
        // extra locking.
        this.inviters = new ConcurrentHashMap<>();
        registerDefaults();
    }

    public static InviterRegistry getInstance(Context context) {
        if (instance == null) {
            synchronized (InviterRegistry.class) {
                if (instance == null) {
                    instance = new InviterRegistry(context);
                }
            }
        }
        return instance;
    }

    /**
     * 校验当前应用包名是否为账号应用本身
     */
    private boolean isTrustedCaller() {
        if (appContext == null) {
            return false;
        }
        String callerPackage = appContext.getPackageName();
        // The check compares this process's own package name, so it passes or fails the same way
        // for every caller in the app.
        return "com.xiaomi.account".equals(callerPackage);
    }

    /**
     * 检查指定渠道是否有对应实现且可用
     */
    private boolean isChannelAvailable(InviteChannel channel) {
        Inviter inviter = getInviter(channel);
        return inviter != null && inviter.isAvailable();
    }

    private void registerDefaults() {
        inviters.put(InviteChannel.WECHAT, new WeChatInviter(appContext));
        inviters.put(InviteChannel.XIAOMI_ACCOUNT, new AccountInviter(appContext));
        inviters.put(InviteChannel.QRCode, new QrCodeInviter(appContext));
        inviters.put(InviteChannel.SMS, new SmsInviter(appContext));
    }


    public void register(InviteChannel channel, Inviter inviter) {
        if (!isTrustedCaller()) {
            throw new SecurityException("Unauthorized caller: cannot modify invite implementations");
        }
        // An existing entry for the channel is replaced. ConcurrentHashMap rejects null, so a null
        // channel or inviter throws NullPointerException.
        inviters.put(channel, inviter);
    }


    public Inviter getInviter(InviteChannel channel) {
        return (Inviter) inviters.get(channel);
    }

    public Set getAvailableChannels() {
        // Recomputed on every call, so the set follows apps being installed or removed. Channels
        // with no inviter are skipped, and the EnumSet iterates in enum declaration order.
        Set channels = EnumSet.noneOf(InviteChannel.class);
        for (InviteChannel channel : InviteChannel.values()) {
            if (isChannelAvailable(channel)) {
                channels.add(channel);
            }
        }
        return channels;
    }
}
