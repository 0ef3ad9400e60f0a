/*
 * Runs the three network-restriction probes in a fixed order: hidden mode, then background network
 * policy, then mobile network. It stops at the first RESTRICTED result and posts a single
 * notification for that restriction type. Tapping the notification opens the settings screen that
 * matches the type. Notifications are throttled per type to one per day using timestamps kept in
 * PrefsStore. All types share notification id 1002, so a newer one replaces an older one still
 * showing.
 */
package com.xiaomi.account.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.utils.AccountLog;

import common.PrefsStore;

public class NetworkPolicyUtils {

    private static final String TAG = "MiuiNetworkPolicyContro";

    /**
     * Because of the early returns, at most one notification is raised per call. A later probe is
     * never run when an earlier one reports RESTRICTED.
     */
    public static void checkNetworkPolicy(Context context) {
        //1. hidden mode
        final CheckResult hiddenModeResult = MiuiNetworkPolicyUtils.HiddenModeUtils.check(context);
        if (hiddenModeResult == CheckResult.RESTRICTED) {
            doNotify(context, RestrictType.HIDDEN_MODE);
            return;
        }

        AccountLog.d(TAG, "hidden mode check passed.");

        //2. background network restrict
        final CheckResult bgNetworkRestrictResult = MiuiNetworkPolicyUtils.BgNetworkRestrictUtils.check(context);
        if (bgNetworkRestrictResult == CheckResult.RESTRICTED) {
            doNotify(context, RestrictType.BG_NETWORK_RESTRICT);
            return;
        }
        AccountLog.d(TAG, "Background network restrict check passed.");

        //3. mobile network restrict
        final CheckResult mobileNetworkResult = MiuiNetworkPolicyUtils.MobileNetworkRestrictUtils.check(context);
        if (mobileNetworkResult == CheckResult.RESTRICTED) {
            doNotify(context, RestrictType.MOBILE_NETWORK_RESTRICT);
            return;
        }
        AccountLog.d(TAG, "mobile network restrict check passed.");
    }

    private static void doNotify(Context context, RestrictType restrictType) {
        // The throttle is checked before anything is built, so a suppressed type costs no
        // notification work.
        if (!FrequencyUtil.checkFrequency(context, restrictType)) {
            AccountLog.d(TAG, "notified, bail");
            return;
        }

        //start activity when click
        final Intent intent = getIntent(context, restrictType);
        // Request code 0 and flags 0 are used for every type. The intents differ by action, so
        // each type resolves to its own PendingIntent.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, 0);

        // notification builder
        final Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.notify_network_restricted_title))
                .setContentText(context.getString(getNotificationContentResId(restrictType)))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // do notify
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1002, notification);

        // The timestamp is stored only after notify returns. If building or posting throws, the
        // type is not marked as notified and will be tried again on the next call.
        FrequencyUtil.recordAction(context, restrictType);
    }

    /**
     * Maps each restriction type to its content string. The default branch throws if a new
     * RestrictType constant is added without a case here.
     */
    private static int getNotificationContentResId(RestrictType restrictType) {
        final int resId;
        switch (restrictType) {
            case HIDDEN_MODE:
                resId = R.string.notify_network_restricted_content_hidden_state;
                break;
            case BG_NETWORK_RESTRICT:
                resId = R.string.notify_network_restricted_content_bg_network;
                break;
            case MOBILE_NETWORK_RESTRICT:
                resId = R.string.notify_network_restricted_content_mobile_network;
                break;
            default:
                throw new IllegalStateException("not here");
        }
        return resId;
    }

    /**
     * Builds an explicit-package intent for the screen where the user can lift the restriction.
     * Only the hidden-mode screen receives this app's package name as an extra.
     */
    private static Intent getIntent(Context context, RestrictType restrictType) {
        final Intent intent;
        switch (restrictType) {
            case HIDDEN_MODE:
                intent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY")
                        .setPackage("com.miui.powerkeeper")
                        .putExtra("package_name", context.getPackageName());
                break;
            case BG_NETWORK_RESTRICT:
                intent = new Intent("miui.intent.action.NETWORKASSISTANT_TRAFFIC_SORTED")
                        .setPackage("com.miui.securitycenter");
                break;
            case MOBILE_NETWORK_RESTRICT:
                intent = new Intent("miui.intent.action.NETWORKASSISTANT_FIREWALL")
                        .setPackage("com.miui.securitycenter");
                break;

            default:
                throw new IllegalStateException("not here");
        }
        return intent;
    }

    static enum RestrictType {
        HIDDEN_MODE,
        BG_NETWORK_RESTRICT,
        MOBILE_NETWORK_RESTRICT
    }

    static enum CheckResult {
        FINE,
        RESTRICTED
    }


    static class FrequencyUtil {
        /**
         * 24 * 3600 * 1000 = 86,400,000 ms. The product fits in an int before it is widened to
         * long.
         */
        private static final long MIN_DURATION = 24 * 3600 * 1000;//1 day

        /**
         * Returns false while less than a day separates the stored time from now. For example,
         * stored 1,000 and now 86,400,999 gives a difference of 86,399,999, so false. Now
         * 86,401,000 gives true. A type never recorded reads 0, so it passes. Math.abs also
         * suppresses when the stored time lies up to a day in the future.
         */
        static boolean checkFrequency(Context context, RestrictType type) {
            long lastCheckedTs = PrefsStore.getLong(context, getKey(type), 0L);
            if (Math.abs(lastCheckedTs - System.currentTimeMillis()) < MIN_DURATION) {
                return false;
            }
            return true;
        }

        static void recordAction(Context context, RestrictType type) {
            long timeMillis = System.currentTimeMillis();
            recordAction(context, type, timeMillis);
        }

        /**
         * The overload with a timestamp lets a caller store an explicit time in place of the
         * current clock.
         */
        static void recordAction(Context context, RestrictType type, long timeMillis) {
            PrefsStore.putLong(context, getKey(type), timeMillis);
        }


        /**
         * The enum's name fills the placeholder, giving one preference key per type, for example
         * "network_policy_notification_HIDDEN_MODE". Renaming a constant therefore resets its
         * throttle.
         */
        private static String getKey(RestrictType restrictType) {
            return String.format("network_policy_notification_%s", restrictType);
        }
    }
}
