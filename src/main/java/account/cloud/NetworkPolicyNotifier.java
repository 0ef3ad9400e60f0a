/*
 * Warns the user with one notification when a system network policy may restrict this app.
 * checkAndNotify tests hidden mode, then background restriction, then mobile-data restriction, and
 * only the first match is reported. Each restriction type has its own once-a-day throttle kept
 * through PrefsStore under a key built from the enum name. The notification opens the matching
 * settings screen through an immutable pending intent, and the throttle time for that type is
 * saved after posting.
 */
package account.cloud;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import g6.AuthIcons;
import g6.AuthMessages;
import common.Logger;
import common.PrefsStore;

public abstract class NetworkPolicyNotifier {

    /**
     * createIntent and getMessageResId each map all three values, so their default branches throw
     * only if a value is added without updating both switches.
     */
    enum RestrictionType {
        HIDDEN_MODE,
        BG_NETWORK_RESTRICT,
        MOBILE_NETWORK_RESTRICT
    }

    abstract static class NotifyThrottle {
        static boolean shouldNotify(Context context, NetworkPolicyNotifier.RestrictionType restrictionType) {
            // A missing key reads as 0, so the gap to now is huge and the first notice is allowed.
            // 86,400,000 ms is 24 hours: a time stored 23 hours ago gives false, and one stored 25
            // hours ago gives true. Math.abs also lets a stored time at least a day in the future
            // pass, as after the clock is set back.
            return Math.abs(PrefsStore.getLong(context, getPrefKey(restrictionType), 0L) - System.currentTimeMillis()) >= 86400000L;
        }

        private static String getPrefKey(NetworkPolicyNotifier.RestrictionType restrictionType) {
            // Formatting an enum uses its name, giving keys such as
            // network_policy_notification_HIDDEN_MODE.
            return String.format("network_policy_notification_%s", new Object[]{restrictionType});
        }

        static void markNotified(Context context, NetworkPolicyNotifier.RestrictionType restrictionType) {
            saveNotifiedTime(context, restrictionType, System.currentTimeMillis());
        }

        static void saveNotifiedTime(Context context, NetworkPolicyNotifier.RestrictionType restrictionType, long time) {
            PrefsStore.putLong(context, getPrefKey(restrictionType), time);
        }
    }

    /**
     * If the first matching type is still throttled, nothing is shown, even when a lower-priority
     * restriction also applies.
     */
    public static void checkAndNotify(Context context) {
        if (HiddenModeUtils.isHiddenMode(context)) {
            postNotification(context, NetworkPolicyNotifier.RestrictionType.HIDDEN_MODE);
        } else {
            Logger.info("MiuiNetworkPolicyContro", "hidden mode check passed.");
            if (BgNetworkRestrictUtils.isBackgroundRestricted(context)) {
                postNotification(context, NetworkPolicyNotifier.RestrictionType.BG_NETWORK_RESTRICT);
            } else {
                Logger.info("MiuiNetworkPolicyContro", "Background network restrict check passed.");
                if (MobileRestrictUtils.isMobileRestricted(context)) {
                    postNotification(context, NetworkPolicyNotifier.RestrictionType.MOBILE_NETWORK_RESTRICT);
                } else {
                    Logger.info("MiuiNetworkPolicyContro", "mobile network restrict check passed.");
                }
            }
        }
    }

    private static void postNotification(Context context, NetworkPolicyNotifier.RestrictionType restrictionType) {
        if (!NetworkPolicyNotifier.NotifyThrottle.shouldNotify(context, restrictionType)) {
            Logger.info("MiuiNetworkPolicyContro", "notified, bail");
        } else {
            // All types share request code 0, but their intents have different actions, so each
            // type gets its own pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, createIntent(context, restrictionType), PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;
            // Channels exist only from Android O. Creating the channel on every post does not add
            // duplicates, because re-creating an existing id updates that channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("network_policy_notification",
                        context.getString(AuthMessages.TITLE_NOTIFICATION), NotificationManager.IMPORTANCE_HIGH);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
                builder = new Notification.Builder(context, "network_policy_notification");
            } else {
                builder = new Notification.Builder(context);
            }
            // The notification is posted under a fixed id, so a newer warning of another type
            // replaces the one already shown.
            Notification notification = builder.setSmallIcon(AuthIcons.SMALL_ICON)
                    .setContentTitle(context.getString(AuthMessages.TITLE_NOTIFICATION))
                    .setContentText(context.getString(getMessageResId(restrictionType)))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH).build();
            notification.extras.putBoolean("miui.enableKeyguard", false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1002, notification);
            // The time is saved only after notify returns, so the day-long pause starts from a
            // notice that was actually posted.
            NetworkPolicyNotifier.NotifyThrottle.markNotified(context, restrictionType);

        }
    }
    //创建跳转到对应设置页的意图
    private static Intent createIntent(Context context, NetworkPolicyNotifier.RestrictionType restrictionType) {
        switch (restrictionType) {
            case HIDDEN_MODE:
                // Only this intent carries the app's package name, in the package_name extra.
                return new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY").setPackage("com.miui.powerkeeper")
                        .putExtra("package_name", context.getPackageName());
            case BG_NETWORK_RESTRICT:
                return new Intent("miui.intent.action.NETWORKASSISTANT_TRAFFIC_SORTED").setPackage("com.miui.securitycenter");
            case MOBILE_NETWORK_RESTRICT:
                return new Intent("miui.intent.action.NETWORKASSISTANT_FIREWALL").setPackage("com.miui.securitycenter");
            default:
                throw new IllegalStateException("not here");
        }
    }
    //获取对应资源Id
    private static int getMessageResId(NetworkPolicyNotifier.RestrictionType restrictionType) {
        switch (restrictionType) {
            case HIDDEN_MODE:
                return AuthMessages.MSG_HIDDEN_MODE;
            case BG_NETWORK_RESTRICT:
                return AuthMessages.MSG_BG_RESTRICT;
            case MOBILE_NETWORK_RESTRICT:
                return AuthMessages.MSG_MOBILE_RESTRICT;
            default:
                throw new IllegalStateException("not here");
        }
    }


}
