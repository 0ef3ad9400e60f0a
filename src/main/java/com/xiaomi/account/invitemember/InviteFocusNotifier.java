/*
 * Posts a single invite notification (id 188) on the "AccountInviteMember" channel, with
 * "miui.focus.*" extras that describe an island layout, accept and reject actions, and pictures.
 * sendNotification is the entry point. It reads the invite JSON, builds the reject intent URI, the
 * focus JSON from buildFocusParams and the action bundle from buildFocusActions, registers the
 * receiver if needed and notifies. Half a second later onNotificationShown checks that the
 * notification is active, sends a reply and queues message 1 on the main-thread handler. Five
 * minutes after that, release unregisters the receiver and nulls it, and the next sendNotification
 * registers it again.
 */
package com.xiaomi.account.invitemember;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.xiaomi.account.DrawableRes;
import com.xiaomi.account.StringIds;

import broadcast.BroadcastUtils;

import helper.AvatarDecoder;

import util.DensityUtils;
import common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFocusNotifier {
    private static final String TAG = "LocalInviteFocusNotification";
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile InviteFocusNotifier sInstance = null;
    public NotificationManager notificationManager;
    /**
     * Application context, so the singleton does not hold on to an Activity.
     */
    private Context context;
    private Handler handler;
    /**
     * Receives the confirm and reject broadcasts; null means not registered, which
     * sendNotification checks before notifying.
     */
    private InviteNotificationBroadcastReceiver receiver;
    /**
     * Intent URI of the reject broadcast, written by sendNotification before buildFocusParams
     * reads it for the inline reject action.
     */
    private String rejectIntentUri;

    private InviteFocusNotifier(Context context) {
        this.context = context.getApplicationContext();
        // The channel must exist before a Builder on "AccountInviteMember" posts; this call also
        // sets notificationManager, which sendNotification requires to be non-null.
        createNotificationChannel();
        if (this.receiver == null) {
            this.receiver = new InviteNotificationBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.xiaomi.account.invitemember.ACTION_REJECT");
            intentFilter.addAction("com.xiaomi.account.invitemember.ACTION_CONFIRM");
            BroadcastUtils.registerReceiver(context, this.receiver, intentFilter, true);
        }
        // Message 1 releases the receiver once the shown notification has timed out
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == 1) {
                    InviteFocusNotifier.this.release();
                }
            }
        };
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }
    }

    /**
     * Builds the Bundle stored under "miui.focus.actions"; its keys "miui.focus.action_reject" and
     * "miui.focus.action_accept" must match the "action" references written by buildFocusParams. A
     * failure is printed and the bundle is returned as filled so far, so a failure while building
     * reject leaves it empty.
     */
    private Bundle buildFocusActions(String senderDeviceId, String acceptInvite, String serverMsg) {
        Bundle bundle = new Bundle();
        try {
            PendingIntent rejectIntent = createRejectIntent(senderDeviceId, serverMsg);
            String rejectTitle = this.context.getResources().getString(StringIds.u0);
            Notification.Action.Builder rejectBuilder = new Notification.Action.Builder(Icon.createWithResource(this.context, DrawableRes.f), rejectTitle, rejectIntent);
            bundle.putParcelable("miui.focus.action_reject", rejectBuilder.build());
            PendingIntent confirmIntent = createConfirmIntent(senderDeviceId, acceptInvite);
            String acceptTitle = this.context.getResources().getString(StringIds.t0);
            Notification.Action.Builder acceptBuilder = new Notification.Action.Builder(Icon.createWithResource(this.context, DrawableRes.e), acceptTitle, confirmIntent);
            bundle.putParcelable("miui.focus.action_accept", acceptBuilder.build());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return bundle;
    }

    /**
     * Runs 500 ms after notify, and counts the notification as shown only if an active
     * notification with id 188 is found. For each match it queues message 1 for 300000 ms (five
     * minutes), after which the handler calls release, and sends the reply "2" to the sender
     * device through InviteMemberUtils.
     */
    private void onNotificationShown(String senderDeviceId) {
        StatusBarNotification[] activeNotifications = this.notificationManager.getActiveNotifications();
        if (activeNotifications == null) {
            return;
        }
        for (StatusBarNotification statusBarNotification : activeNotifications) {
            if (statusBarNotification.getId() == 188) {
                Logger.info(TAG, "invite member notification show");
                Message message = this.handler.obtainMessage(1);
                this.handler.sendMessageDelayed(message, 300000L);
                InviteMemberUtils.sendReplyMessage(this.context, senderDeviceId, "2");
            }
        }
    }

    /**
     * Returns the JSON string stored under "miui.focus.param", with everything under "param_v2".
     * Picture fields name keys of the "miui.focus.pics" bundle built in sendNotification, and
     * action fields name keys of the actions bundle, so renaming a key on one side breaks the
     * link. A JSONException is printed and root is still serialized; because param_v2 is attached
     * last, the result is then "{}".
     */
    private String buildFocusParams(String title, String content) {
        JSONObject root = new JSONObject();
        JSONObject paramV2 = new JSONObject();
        JSONObject islandParams = new JSONObject();
        JSONObject bigIslandArea = new JSONObject();
        JSONObject smallIslandArea = new JSONObject();
        JSONObject chatInfo = new JSONObject();
        JSONArray actions = new JSONArray();
        JSONObject rejectAction = new JSONObject();
        JSONObject acceptAction = new JSONObject();
        try {
            paramV2.put("protocol", 1);
            paramV2.put("business", "familyinvite");
            paramV2.put("enableFloat", true);
            paramV2.put("islandFirstFloat", true);
            paramV2.put("timeout", 5);
            paramV2.put("updatable", true);
            paramV2.put("reopen", "reopen");
            paramV2.put("tickerPic", "miui.focus.pic_profile");
            paramV2.put("ticker", this.context.getResources().getString(StringIds.z3));
            paramV2.put("aodPic", "miui.focus.pic_aod");
            paramV2.put("aodTitle", this.context.getResources().getString(StringIds.z3));
            islandParams.put("islandProperty", 1);
            islandParams.put("islandTimeout", 300);
            JSONObject imageTextInfoLeft = new JSONObject();
            imageTextInfoLeft.put("type", 1);
            JSONObject leftPicInfo = new JSONObject();
            leftPicInfo.put("type", 1);
            leftPicInfo.put("pic", "miui.focus.pic_profile");
            imageTextInfoLeft.put("picInfo", leftPicInfo);
            bigIslandArea.put("imageTextInfoLeft", imageTextInfoLeft);
            JSONObject textInfo = new JSONObject();
            textInfo.put("title", this.context.getResources().getString(StringIds.z3));
            bigIslandArea.put("textInfo", textInfo);
            islandParams.put("bigIslandArea", bigIslandArea);
            JSONObject smallPicInfo = new JSONObject();
            smallPicInfo.put("type", 1);
            smallPicInfo.put("pic", "miui.focus.pic_profile");
            smallIslandArea.put("picInfo", smallPicInfo);
            islandParams.put("smallIslandArea", smallIslandArea);
            paramV2.put("param_island", islandParams);
            chatInfo.put("picProfile", "miui.focus.pic_profile");
            chatInfo.put("title", title);
            chatInfo.put("content", content);
            // Older versions reference the reject action from the actions bundle by key; newer
            // ones take icon, dark icon, title and rejectIntentUri inline, so rejectIntentUri must
            // be set before this runs.
            if (!InviteMemberUtils.isHyperOS3OrLater()) {
                rejectAction.put("action", "miui.focus.action_reject");
            } else {
                rejectAction.put("actionIcon", "miui.focus.pic_action_reject");
                rejectAction.put("actionIconDark", "miui.focus.pic_action_reject_dark");
                rejectAction.put("actionTitle", this.context.getResources().getString(StringIds.u0));
                rejectAction.put("actionIntentType", "2");
                rejectAction.put("actionIntent", this.rejectIntentUri);
            }
            actions.put(rejectAction);
            // Accept is referenced by key on every version and collapses the notification when
            // clicked.
            acceptAction.put("action", "miui.focus.action_accept");
            acceptAction.put("clickWithCollapse", true);
            actions.put(acceptAction);
            paramV2.put("chatInfo", chatInfo);
            paramV2.put("actions", actions);
            root.put("param_v2", paramV2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    private void createNotificationChannel() {
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Importance 3 is NotificationManager.IMPORTANCE_DEFAULT; creating a channel whose id
        // already exists only updates its name.
        NotificationChannel notificationChannel = new NotificationChannel("AccountInviteMember", this.context.getResources().getString(StringIds.E3), 3);
        this.notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Double-checked lazy singleton: only the first caller's Context is used (its application
     * context), and later ones are ignored.
     */
    public static InviteFocusNotifier getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InviteFocusNotifier.class) {
                if (sInstance == null) {
                    sInstance = new InviteFocusNotifier(context);
                }
            }
        }
        return sInstance;
    }

    private Notification.Builder createNotificationBuilder() {
        Notification.Builder builder = new Notification.Builder(this.context, "AccountInviteMember");
        builder.setSmallIcon(DrawableRes.v);
        return builder;
    }

    /**
     * Called from the handler on message 1. It drops any other pending release messages, then
     * unregisters the receiver and nulls it so the next sendNotification registers a new one. The
     * IllegalArgumentException that unregisterReceiver throws for a receiver that isn't registered
     * is logged and ignored.
     */
    private void release() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.removeMessages(1);
        }
        InviteNotificationBroadcastReceiver inviteNotificationBroadcastReceiver = this.receiver;
        if (inviteNotificationBroadcastReceiver != null) {
            try {
                this.context.unregisterReceiver(inviteNotificationBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "unregisterReceiver err>>>", e);
            }
            this.receiver = null;
        }
    }

    /**
     * Both intent factories use request code 0 but different actions, so each gets its own
     * PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the latest
     * sender and invite data, and FLAG_IMMUTABLE keeps the holder of the PendingIntent from
     * changing them.
     */
    public PendingIntent createConfirmIntent(String senderDeviceId, String acceptInvite) {
        Intent intent = new Intent("com.xiaomi.account.invitemember.ACTION_CONFIRM");
        intent.putExtra("acceptInvite", acceptInvite);
        intent.putExtra("senderDeviceId", senderDeviceId);
        return PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent createRejectIntent(String senderDeviceId, String serverMsg) {
        Intent intent = new Intent("com.xiaomi.account.invitemember.ACTION_REJECT");
        intent.putExtra("serverMsg", serverMsg);
        intent.putExtra("senderDeviceId", senderDeviceId);
        return PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same action and extras as createRejectIntent, but returned as an "intent:" URI string (flag
     * 1 is Intent.URI_INTENT_SCHEME) so it can be embedded in the focus JSON.
     */
    public String createRejectIntentUri(String senderDeviceId, String serverMsg) {
        Intent intent = new Intent("com.xiaomi.account.invitemember.ACTION_REJECT");
        intent.putExtra("serverMsg", serverMsg);
        intent.putExtra("senderDeviceId", senderDeviceId);
        return intent.toUri(1);
    }

    /**
     * Only logs when data is null, senderDeviceId is null or empty, or the manager is missing.
     * data must hold the object "serverMsg" and the strings "inviterNickName", "acceptInvite" and
     * "base64Avatar"; a missing one raises JSONException, which is rethrown as RuntimeException
     * before anything is posted.
     */
    public void sendNotification(JSONObject data, final String senderDeviceId) {
        if (data != null && !TextUtils.isEmpty(senderDeviceId) && this.notificationManager != null) {
            try {
                String serverMsg = data.getJSONObject("serverMsg").toString();
                String inviterNickName = data.getString("inviterNickName");
                String acceptInvite = data.getString("acceptInvite");
                String base64Avatar = data.getString("base64Avatar");
                // Decoded at 25 dp converted to this device's pixels; a null result falls back to
                // DrawableRes.y below.
                Bitmap avatar = AvatarDecoder.decode(base64Avatar, DensityUtils.dpToPx(25.0f, this.context));
                Context context = this.context;
                String title = context.getResources().getString(StringIds.E3);
                Context appContext = this.context;
                // StringIds.D3 is a format string that takes the inviter's nickname.
                String content = String.format(appContext.getResources().getString(StringIds.D3), inviterNickName);
                this.rejectIntentUri = createRejectIntentUri(senderDeviceId, serverMsg);
                Notification.Builder builder = createNotificationBuilder();
                // Tapping the notification body sends the same confirm broadcast as the accept
                // action.
                builder.setContentIntent(createConfirmIntent(senderDeviceId, acceptInvite)).setContentTitle(title).setContentText(content);
                Bundle bundle = new Bundle();
                String focusParams = buildFocusParams(title, content);
                Logger.info(TAG, "focusNotification landParams: " + focusParams);
                bundle.putBundle("miui.focus.actions", buildFocusActions(senderDeviceId, acceptInvite, serverMsg));
                Bundle pics = new Bundle();
                if (avatar == null) {
                    avatar = BitmapFactory.decodeResource(this.context.getResources(), DrawableRes.y);
                }
                pics.putParcelable("miui.focus.pic_profile", Icon.createWithBitmap(avatar));
                pics.putParcelable("miui.focus.pic_aod", Icon.createWithResource(this.context, DrawableRes.y));
                pics.putParcelable("miui.focus.pic_action_reject", Icon.createWithResource(this.context, DrawableRes.f));
                pics.putParcelable("miui.focus.pic_action_reject_dark", Icon.createWithResource(this.context, DrawableRes.g));
                bundle.putBundle("miui.focus.pics", pics);
                builder.addExtras(bundle);
                Notification notification = builder.build();
                notification.extras.putString("miui.focus.param", focusParams);
                // Registers the receiver again when an earlier release has unregistered it, so the
                // actions of the new notification still reach it.
                if (this.receiver == null) {
                    this.receiver = new InviteNotificationBroadcastReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.xiaomi.account.invitemember.ACTION_REJECT");
                    intentFilter.addAction("com.xiaomi.account.invitemember.ACTION_CONFIRM");
                    BroadcastUtils.registerReceiver(this.context, this.receiver, intentFilter, true);
                }
                // The fixed id means a new invite replaces the one currently shown.
                this.notificationManager.notify(188, notification);
                // onNotificationShown checks the active notifications 500 ms later, on the main
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InviteFocusNotifier.this.onNotificationShown(senderDeviceId);
                    }
                }, 500L);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else {
            Logger.info(TAG, "sendNotification >>> data or senderDeviceId is null");
        }
    }
}
