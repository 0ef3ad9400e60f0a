/*
 * Posts account notifications for push events. Incoming URI strings are parsed by
 * parseUriToIntent, which keeps only intents that resolve to a web view or to an activity of this
 * app. URI and ongoing notifications without a usable intent are dropped or fall back to a default
 * intent. Each kind uses a fixed notification id: 1001 for push codes, 1004 for the ongoing notice
 * and 1005 for URI notices. Device notices take their id from the hashed device id. Every post
 * passes through showNotification.
 */
package com.xiaomi.account.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.xiaomi.account.DimenRes;
import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.data.DeviceInfo;
import com.xiaomi.account.ui.ShowPushCodeDialogActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;

import common.Logger;
import utils.DeviceIdUtils;

import account.cloud.CloudHelper;
import cloud.DeviceIconHelper;
import account.cloud.IntentUtils;
import account.cloud.NotificationChannelHelper;

import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.passport.data.XMPassportInfo;

public class AccountPushNotifier {
    /**
     * Sets the "miui.enableKeyguard" extra to false and posts the notification. Posting again with
     * the same id replaces the earlier notification of that kind.
     */
    private void showNotification( Context context, Notification notification, int id) {
        notification.extras.putBoolean("miui.enableKeyguard", false);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }


    /**
     * Same as buildNotification but adds the large icon decoded from resources; both use high
     * priority.
     */
    private Notification.Builder buildNotificationWithIcon(Context context, String title, String content, PendingIntent intent, boolean autoCancel){
        Bitmap pushIcon = BitmapFactory.decodeResource(context.getResources(), DrawableRes.notificationLargeIcon);
        return NotificationChannelHelper.createNotificationBuilder(context)
                .setSmallIcon(DrawableRes.notificationSmallIcon)
                .setLargeIcon(pushIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(autoCancel);
    }

    private Notification.Builder buildNotification(Context context, String title, String content, PendingIntent intent, boolean autoCancel){
        return NotificationChannelHelper.createNotificationBuilder(context)
                .setSmallIcon(DrawableRes.notificationSmallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(autoCancel);
    }

    /**
     * A string matching Patterns.WEB_URL becomes a plain VIEW intent. Any other string is parsed
     * as an intent: URI, with its selector removed and every URI-grant flag cleared, so the parsed
     * string can grant no URI access. The result is returned only if isIntentResolvable accepts
     * it; a syntax error also yields null. The uri must be non-null.
     */
    public static Intent parseUriToIntent(Context context, String uri) {
        try {
            Intent intent;
            if (Patterns.WEB_URL.matcher(uri).matches()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }

            return isIntentResolvable(context, intent) ? intent : null;
        } catch (URISyntaxException e) {
            Logger.logException("AccountPushNotifier","parseIntentUri", e);
            return null;
        }
    }

    /**
     * Returns true if the intent resolves to an activity and is either a VIEW intent
     * or targets an activity of this app.
     */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }

        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, as an implicit
        // start would need.
        ActivityInfo info = intent.resolveActivityInfo(context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())
                    || context.getPackageName().equalsIgnoreCase(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void showUriNotification(Context context, String title, String desc, String uri) {
        if (TextUtils.isEmpty(uri)) {
            Logger.log("AccountPushNotifier", "uri string is null");
            return;
        }

        Intent intent = parseUriToIntent(context, uri);
        if (intent == null) {
            Logger.log("AccountPushNotifier", "invalid uri String");
            return;
        }

        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent with request code 0, so
        // the new intent replaces it instead of reusing stale extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Notification n = buildNotificationWithIcon(context, title, desc, pendingIntent, true).build();

        int mPushNotificationId = 1005;
        showNotification( context, n, mPushNotificationId);
    }

    /**
     * The checks run in order: a non-empty uri, a resolvable intent, then a non-empty device id. A
     * failed device-info fetch still posts the notification, just without selected_device_info. An
     * auth failure refreshes the token for later calls but does not retry here.
     */
    public void showDeviceNotification(Context context, String title, String desc, String uri, String dId, String devideLocale) {
        if (TextUtils.isEmpty(uri)) {
            Logger.log("AccountPushNotifier", "uri string is null");
            return;
        }

        Intent intent = parseUriToIntent(context, uri);
        if (intent == null) {
            Logger.log("AccountPushNotifier", "invalid uri String");
            return;
        }

        if (TextUtils.isEmpty(dId)) {
            Logger.log("AccountPushNotifier", "devId is null");
            return;
        }


        // Notification id taken from the first four hex digits of the hashed device id
        int mPushNotificationId = Integer.parseInt(DeviceIdUtils.hashDeviceId(dId).substring(0, 4), 16);
        PassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        try {
            DeviceInfo deviceInfo = CloudHelper.getDeviceInfo(passportInfo, dId);

            DeviceIconHelper.loadIcon(context, deviceInfo,
                    context.getResources().getDimensionPixelSize(DimenRes.deviceIconWidth),
                    context.getResources().getDimensionPixelSize(DimenRes.deviceIconHeight));

            intent.putExtra("selected_device_info", deviceInfo);
        } catch (AccessDeniedException | IOException | InvalidResponseException | ServerException e) {
            Logger.logException("AccountPushNotifier", "getDevice", e);
        } catch (AuthFailedException e) {
            Logger.logException("AccountPushNotifier", "getDevice", e);
            passportInfo.refreshAuthToken(context);
        }

        intent.putExtra("push_new_device", dId);
        intent.putExtra("push_new_device_locale", devideLocale);
        // NEW_TASK allows the start from a notification context, and CLEAR_TOP brings an existing
        // instance of the target activity forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, mPushNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Notification n = buildNotification(context, title, desc, pendingIntent, true)
                .build();


        showNotification( context, n, mPushNotificationId);
    }

    /**
     * Never drops the notice: a missing or unresolvable uri falls back to
     * IntentUtils.getDefaultIntent(), and empty title or text fall back to string resources. It is
     * built not auto-cancelling and ongoing, so tapping it leaves it in place.
     */
    public void showOngoingNotification(Context context, String title, String desc, String uri) {
        Intent intent = null;
        if (!TextUtils.isEmpty(uri)) {
            intent = AccountPushNotifier.parseUriToIntent(context, uri);
        }

        if (intent == null) {
            intent = IntentUtils.getDefaultIntent();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        int mPushNotificationId = 1004;
        if (TextUtils.isEmpty(title)) {
            title = context.getString(com.xiaomi.account.StringIds.ongoingNotificationTitle);
        }
        if (TextUtils.isEmpty(desc)) {
            desc = context.getString(com.xiaomi.account.StringIds.ongoingNotificationContent);
        }
        Notification n = buildNotificationWithIcon(context, title, desc, pendingIntent, false)
                .setOngoing(true)
                .build();
        showNotification(context, n, mPushNotificationId);
    }

    /**
     * An empty code posts nothing. Otherwise the tap opens ShowPushCodeDialogActivity with the
     * code, and the notice plays the default sound.
     */
    public void showPushCodeNotification(Context context, String pushCode) {
        if (TextUtils.isEmpty(pushCode)) {
            Logger.log("AccountPushNotifier", "empty push code");
            return;
        }

        Intent intent = ShowPushCodeDialogActivity.makeIntent(context, pushCode, null);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Notification notification = buildNotificationWithIcon(context, context.getString(StringIds.pushCodeNotificationTitle), context.getString(StringIds.pushCodeNotificationContent),
                pendingIntent, true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();

        int mPushNotificationId = 1001;
        showNotification(context, notification, mPushNotificationId);
    }

}
