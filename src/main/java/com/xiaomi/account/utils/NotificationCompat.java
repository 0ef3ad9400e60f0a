/*
 * Creates notification builders for both sides of API 26. On API 26 and above, it first registers
 * a high-importance channel under a fixed id, named from the app name string, and then builds the
 * notification against that id. Below API 26 it uses the channel-less constructor.
 */
package com.xiaomi.account.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.xiaomi.account.R;

/**
 * compat Build.VERSION.SDK_INT 26.
 */

@TargetApi(Build.VERSION_CODES.O)
public class NotificationCompat {
    private static final String DEFAULT_CHANNEL_ID = "com.xiaomi.account";

    @SuppressWarnings("deprecation")
    public static Notification.Builder newBuilder(Context context) {
        return (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                ? newBuilderForPreV26(context)
                : newBuilderForV26(context);
    }

    private static Notification.Builder newBuilderForV26(Context context) {
        NotificationChannel channel = newNotificationChannel(context);
        // Each builder request registers the channel again before building. The builder below must
        // use the same id as the channel created here.
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
        return new Notification.Builder(context, DEFAULT_CHANNEL_ID);
    }

    /**
     * 获取新的{@link NotificationChannel}.
     *
     * @return 新的{@link NotificationChannel}
     */
    private static NotificationChannel newNotificationChannel(Context context) {
        // The channel's user-visible name is the app name resource, so it follows the current
        // locale's string.
        String name = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        return new NotificationChannel(DEFAULT_CHANNEL_ID, name, importance);
    }

    @SuppressWarnings("deprecation")
    private static Notification.Builder newBuilderForPreV26(Context context) {
        return new Notification.Builder(context);
    }
}
