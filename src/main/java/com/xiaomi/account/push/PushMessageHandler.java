/*
 * Dispatches incoming push payloads to activities and notifications, leaving onRegisterSucceed to
 * subclasses. Plain messages are parsed by PlainMsgProcessor on the caller's thread. Auth messages
 * open PushAuthActivity after an expiry check, and for the vcode subtype only after a background
 * fetch of the decrypted code. Safe messages are decoded by AccountPushContentProcessor on the
 * ExecutorUtil executor and routed by type: a ticket shows a code notification, a recycled phone
 * marks the account and notifies settings, and a custom message shows a URI notification or a
 * new-device alert. Malformed JSON is logged and dropped.
 */
package com.xiaomi.account.push;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.account.ui.PushAuthActivity;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.NotifyMessageUtils;

import account.cloud.CloudHelper;
import account.deviceid.AccountDeviceIdManager;
import app.util.LocaleUtils;
import common.Logger;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理push消息
 */
public abstract class PushMessageHandler extends PushEventHandler {
    private static final String TAG = "PushMessageHandler";

    private static final String KEY_PHONE = "phone";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_URI = "uri";
    private static final String KEY_PUSH_SCENE = "pushScene";
    private static final String KEY_TRACE_ID = "traceId";
    private static final String KEY_DEV_ID = "devId";

    /**
     * Value of pushScene that sends a custom message to handleNewDeviceMessage instead of a plain
     * URI notification.
     */
    private static final String PUSH_SCENE_SIGN_IN = "newDevice";

    @Override
    public void onReceivedPlainMessage(
            Context context, String content, int notifyId) {
        PlainMsgProcessor.PlainMessage message =
                PlainMsgProcessor.parseMessage(context, content);
        if (message == null) {
            Logger.info(TAG, "push message is null");
            return;
        }
        Logger.info(TAG, "push type: " + message.type);

        // Any type other than these two throws IllegalArgumentException back to the caller rather
        // than being ignored.
        if ("twoFactorAuth".equals(
                message.type)
                || "channel".equals(message.type)) {
            handleAuthMessage(context, message, notifyId);
        } else {
            throw new IllegalArgumentException(
                    "should not be happen!!! type: " + message.type);
        }
    }

    @Override
    public void onReceivedSafeMessage(final Context context, final String content) {
        // Decoding and handling run on the shared executor, so this method returns at once and all
        // routing below happens off the caller's thread.
        ExecutorUtil.getExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                Logger.info(TAG, "onReceivedSafeMessage");
                                final AccountPushContentProcessor.PushResult safeMessage =
                                        new AccountPushContentProcessor()
                                                .processPushMessage(context, content);
                                if (safeMessage == null) {
                                    Logger.info(TAG, "push message is null");
                                    return;
                                }
                                final AccountPushContentProcessor.PushType pushType = safeMessage.type;
                                final String c = safeMessage.content;
                                if (pushType == AccountPushContentProcessor.PushType.TICKET) {
                                    new AccountPushNotifier().showPushCodeNotification(context, c);
                                } else if (pushType == AccountPushContentProcessor.PushType.RECYCLE_PHONE) {
                                    PushMessageHandler.this.handleRecycleMessage(context, c);
                                } else if (pushType == AccountPushContentProcessor.PushType.CUSTOM) {
                                    PushMessageHandler.this.handleCustomMessage(context, c);
                                } else {
                                    // An unknown type throws inside the executor task, not to the
                                    // caller of onReceivedSafeMessage.
                                    throw new IllegalArgumentException(
                                            "should not be happen!!! type: " + pushType.toString());
                                }
                            }
                        });
    }

    private void handleAuthMessage(Context context,
                                   PlainMsgProcessor.PlainMessage plainMessage, int notifyId) {
        // The parsed JSON is turned back into a string because both PushAuthMessage.parse and the
        // activity extra take the raw text.
        final String content = plainMessage.json.toString();
        PushAuthMessage msg = PushAuthMessage.parse(content);
        if (msg != null) {
            // Expiry is checked before any decrypt fetch or activity start, so a stale push is
            // dropped with only a log line.
            if (msg.isExpired()) {
                Logger.info(TAG, "It's an expired message, finish. expireTime="
                        + msg.getExpireTime() + ", systemTime="
                        + (System.currentTimeMillis() / 1000));
                return;
            }

            if ("vcode".equals(msg.getSubType())) {
                // A vcode push without a decrypt URL shows nothing; every other subtype opens the
                // activity at once with no v_code extra.
                if (!TextUtils.isEmpty(msg.getDecryptUrl())) {
                    launchVcodeActivity(context, msg, content,
                            plainMessage.type, notifyId);
                } else {
                    Logger.info(TAG, "no decrypt url");
                }
            } else {
                Intent intent = createAuthIntent(context, content,
                        plainMessage.type, notifyId);
                startAuthActivity(context, intent);
            }
        }
    }

    // 对 v_code 进行解密，并启动对话框。
    private void launchVcodeActivity(final Context context,
                                     final PushAuthMessage msg,
                                     final String content,
                                     final String type,
                                     final int notifyId) {
        ExecutorUtil.getExecutor()
                .execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // fetch v_code from decrypt url
                                String vcode = getVcode(context, msg.getDecryptUrl());
                                // An empty or null code returned for the decrypt URL aborts here,
                                // so the activity never opens without a v_code extra.
                                if (TextUtils.isEmpty(vcode)) {
                                    Logger.info(TAG, "error: vcode is empty");
                                    return;
                                }
                                Intent intent = createAuthIntent(context, content,
                                        type, notifyId);
                                intent.putExtra("v_code", vcode);
                                startAuthActivity(context, intent);
                            }
                        });
    }

    /**
     * Public so subclasses can change the target or extras; every auth launch, vcode or not, goes
     * through it.
     */
    public Intent createAuthIntent(Context context, String message,
                                   String type, int notifyId) {
        Intent intent = new Intent(context, PushAuthActivity.class);
        intent.putExtra("push_message", message);
        intent.putExtra("type", type);

        intent.putExtra("notifyId", notifyId);

        // 避免 Context 为非Activity、启动时抛错
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Public and kept separate so the decrypt step can be replaced; it is called on the executor
     * thread.
     */
    public String getVcode(Context context, String decryptUrl) {
        return CloudHelper.fetchDecryptedVcode(context, decryptUrl);
    }

    private void handleRecycleMessage(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.info(TAG, "recycle content is null");
            return;
        }
        Account account = AccountManagerHelper.getInstance(context)
                .getAccount();
        if (account == null) {
            Logger.info(TAG, "no account");
            return;
        }

        AccountManagerHelper amh = AccountManagerHelper.getInstance(context);
        // The phone stored under acc_user_phone must equal the push's phone field exactly. A
        // missing phone field throws JSONException, which is caught below, while a missing stored
        // phone just fails the comparison.
        String phoneNumber = amh.getUserData(account,
                "acc_user_phone");
        try {
            JSONObject json = new JSONObject(content);
            if (TextUtils.equals(phoneNumber, json.getString(KEY_PHONE))) {
                String title = json.optString(KEY_TITLE);
                String body = json.optString(KEY_BODY);
                String uri = json.optString(KEY_URI);
                // Order matters: notify first, then ask settings to refresh the safe phone, then
                // mark the account so that RecycledAccountUtils.isRecycledAccountPhone reports
                // true.
                AccountPushNotifier notifier = new AccountPushNotifier();
                notifier.showOngoingNotification(context, title, body, uri);

                sendModifySafePhoneBroadcast(context);
                RecycledAccountUtils.setRecycledAccount(amh, account, true);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "phone content not json string", e);
        }
    }

    private void handleNewDeviceMessage(final Context context, final String uri, final JSONObject json) throws JSONException {
        // devId is required: getString throws JSONException when it is absent, handleCustomMessage
        // catches it, and no notification appears.
        String devId = json.getString(KEY_DEV_ID);
        // 本机发起的登录不提示
        if (AccountDeviceIdManager.getInstance().getDeviceId().equals(devId)) {
            return;
        }

        // Title and body are read again from the localized object, so the top-level ones read in
        // handleCustomMessage are not shown for this scene.
        JSONObject notificationJson = NotifyMessageUtils.localizeNotification(json);
        String title = notificationJson.getString(KEY_TITLE);
        String body = notificationJson.getString(KEY_BODY);

        AccountPushNotifier notifier = new AccountPushNotifier();
        // 取系统默认语言
        String sdkversion = LocaleUtils.getLocaleString(Locale.getDefault());
        // The locale string of the default Locale is passed in the sdkversion slot along with the
        // device id.
        notifier.showDeviceNotification(context, title, body, uri, devId, sdkversion);
    }

    private void handleCustomMessage(Context context, String content) {
        if (TextUtils.isEmpty(content)) {
            Logger.info(TAG, "custom content is null");
            return;
        }

        try {
            JSONObject json = new JSONObject(content);
            // title, body and uri are all required, even for the new-device scene; if any one is
            // missing the call throws and nothing is shown.
            String title = json.getString(KEY_TITLE);
            String body = json.getString(KEY_BODY);
            String uri = json.getString(KEY_URI);

            if (json.has(KEY_PUSH_SCENE)) {
                String scene = json.getString(KEY_PUSH_SCENE);
                Logger.info(TAG, "pushScene: " + scene);
                // Any pushScene other than newDevice falls back to the same URI notification as a
                // message that has no scene.
                switch (scene) {
                    case PUSH_SCENE_SIGN_IN:
                        handleNewDeviceMessage(context, uri, json);
                        break;
                    default:
                        new AccountPushNotifier().showUriNotification(context, title, body, uri);
                        break;
                }
            } else {
                new AccountPushNotifier().showUriNotification(context, title, body, uri);
            }

            // traceId is only logged, and only after the notification, so a failure above skips
            // it.
            if (json.has(KEY_TRACE_ID)) {
                String traceId = json.getString(KEY_TRACE_ID);
                Logger.info(TAG, "traceId: " + traceId);
            }

        } catch (JSONException e) {
            Logger.error(TAG, "custom content not json string", e);
        }
    }

    private void sendModifySafePhoneBroadcast(Context context) {
        Intent settingsIntent = new Intent("com.xiaomi.account.action.MODIFY_SAFE_PHONE");
        settingsIntent.putExtra("bind_phone_type", 1);
        // setPackage limits delivery of this broadcast to receivers in the settings package;
        // bind_phone_type is fixed at 1.
        settingsIntent.setPackage("com.android.settings");
        context.sendBroadcast(settingsIntent);
    }

    private void startAuthActivity(Context appContext, Intent intent) {
        // Callers pass intents from createAuthIntent, whose NEW_TASK flag lets this start from a
        // non-Activity context.
        Logger.info(TAG, "push auth activity launched.");
        appContext.startActivity(intent);
    }
}
