/*
 * Helpers for answering an invitation received from a nearby device. createInviteIntent opens the
 * accept page in a web view and attaches a JS bridge callback that holds the sender's device id.
 * When the page reports the user's choice, that callback calls sendReplyMessage, which sends code
 * 4 or 5 back to that device marked is_reply. cancelNotification and the OS-code check serve the
 * broadcast receiver that handles the notification buttons.
 */
package com.xiaomi.account.invitemember;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.account.jsb.JsbMethodSetTransactionResult;
import com.xiaomi.account.nearfield.NearFieldClientManager;
import com.xiaomi.account.nearfield.NearFieldTransmitter;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import common.Logger;

import j8.PassportParams;

import org.json.JSONException;
import org.json.JSONObject;

import account.cloud.IntentUtils;
import account.cloud.PassportWebViewIntents;

public abstract class InviteMemberUtils {


    /**
     * Uses checkCallingPermission, which checks the process behind the IPC currently being handled
     * rather than this app.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Intent createInviteIntent(Context context, String senderDeviceId, String
            acceptInvite) {
        // No URL interceptors or load tasks are set, just one JS bridge method. Its callback keeps
        // senderDeviceId so the page's answer can be routed back to the inviting device.
        Intent intent = PassportWebViewIntents.createWebViewIntent(context,
                new PassportParams.PassportParamsBuilder()
                        .setUrl(acceptInvite)
                        .setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, null))
                        .setExtraParams(PassportParams.ExtraParams.create(new UrlInterceptor[0], new UrlLoadPrepareTask[0],
                                new ParcelablePassportJsbMethod[]{
                                        new JsbMethodSetTransactionResult(new MyJsbMethodSetTransactionResult(senderDeviceId)),
                                }))
                        .build());
        // Callers start this from a non-Activity context such as a BroadcastReceiver, where
        // Android requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    //检查是否在HyperOS3及以上系统
    public static boolean isHyperOS3OrLater() {
        // Compares the OS code against 3, e.g. code 2 gives false and 3 or higher gives true.
        int os = IntentUtils.getHyperOsCode();
        Logger.info("InviteMemberUtils", "isAfterOS3>>>hyperOSCode=" + os);
        return os >= 3;
    }


    /**
     * 发送应答信息
     *
     * @param senderDeviceId 发送消息的id
     * @param code           4同意邀请 5拒绝邀请
     */
    public static void sendReplyMessage(Context mContext, String senderDeviceId, String code) {
        try {
            // The payload is e.g. {"replyNotificationResult":"4","is_reply":true}. The is_reply
            // flag lets NearFieldInviteMemberReceiver drop it instead of posting it as a new
            // invitation. "invite_type" matches that receiver's type.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("replyNotificationResult", code);
            jsonObject.put("is_reply", true);
            Logger.info("InviteMemberUtils", "sendReplyMessage:" + jsonObject.toString());
            NearFieldClientManager.getInstance(mContext).replyData(senderDeviceId,
                    "invite_type", jsonObject, new NearFieldTransmitter.TransmitCallback() {
                        @Override
                        public void onReceive2(JSONObject content) {
                        }

                        @Override
                        public void onSuccess(String transmitId) {
                        }

                        @Override
                        public void onError(String errorCode) {

                        }
                    });
        } catch (JSONException e) {
            Logger.error("InviteMemberUtils", "创建回复消息失败", e);
        }
    }


    /**
     * Parcelable so it can travel inside the web view intent. Only senderDeviceId is written and
     * read back, as a single string in both directions.
     */
    private static class MyJsbMethodSetTransactionResult implements JsbMethodSetTransactionResult.TransactionResultCb {
        public final String senderDeviceId;

        MyJsbMethodSetTransactionResult(String deviceId) {
            this.senderDeviceId = deviceId;
        }


        @Override
        public boolean onTransactionResult(String transName, String params) {
            // return true to indicate that the params has been consumed
            if ("nearFieldShare".equals(transName)) {
                // A missing or non-boolean agree counts as refusal, e.g. {"agree":true} gives "4"
                // and {} gives "5". Malformed params are logged, no reply is sent, and the call
                // still returns true, so the transaction counts as consumed. The application
                // context is used because this object holds no context of its own.
                try {
                    JSONObject js = new JSONObject(params);
                    boolean agree = js.optBoolean("agree", false);
                    Logger.info("InviteMemberUtils", "TransactionResultCb----agreen invite:" + agree);
                    //发送应答信息
                    sendReplyMessage(XMPassportSettings.getApplicationContext(), senderDeviceId, agree
                            ? "4" : "5");
                } catch (JSONException e) {
                    Logger.error("InviteMemberUtils", "onTransactionResult>>>err", e);
                }
                return true;
            }
            // Transaction names other than nearFieldShare are left unconsumed.
            return false;
        }

        public static final Parcelable.Creator<MyJsbMethodSetTransactionResult> CREATOR = new Parcelable.Creator<MyJsbMethodSetTransactionResult>() {

            @Override
            public MyJsbMethodSetTransactionResult createFromParcel(Parcel source) {
                return new MyJsbMethodSetTransactionResult(source);
            }

            @Override
            public MyJsbMethodSetTransactionResult[] newArray(int size) {
                return new MyJsbMethodSetTransactionResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(senderDeviceId);
        }

        private MyJsbMethodSetTransactionResult(Parcel in) {
            senderDeviceId = in.readString();
        }
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels notification id 188 of this app. Both notification button actions call this
        // first.
        nm.cancel(188);
    }

}
