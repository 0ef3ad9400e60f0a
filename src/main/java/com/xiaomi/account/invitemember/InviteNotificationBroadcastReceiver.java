/*
 * Handles the confirm and reject buttons of an invitation notification, using the sender device
 * id, server message and accept URL carried as intent extras. Reject clears the notification and
 * runs the server call off the main thread; on success it replies code 5 to the sender. Confirm
 * clears the notification and may collapse system dialogs on older OS codes. It then checks the
 * accept URL's prefix and opens it in a web view, where the user's choice later triggers the
 * reply.
 */
package com.xiaomi.account.invitemember;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.InvalidResponseException;

import common.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class InviteNotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "InviteNotificationBroadcastReceiver";
    public static final String ACTION_INVITE_CONFIRM = "com.xiaomi.account.invitemember" +
            ".ACTION_CONFIRM";
    public static final String ACTION_INVITE_REJECT = "com.xiaomi.account.invitemember" +
            ".ACTION_REJECT";
    private static final String PERMISSION_CLOSE_DIALOGS = "android.permission" +
            ".BROADCAST_CLOSE_SYSTEM_DIALOGS";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(TAG, "onReceive " + action);
        // A null or empty action ends handling here.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Any of these extras may be null. Each branch uses only the ones it needs.
        final String senderDeviceId = intent.getStringExtra("senderDeviceId");
        final String serverMsg = intent.getStringExtra("serverMsg");
        final String acceptInvite = intent.getStringExtra("acceptInvite");
        switch (action) {
            case ACTION_INVITE_REJECT:
                InviteMemberUtils.cancelNotification(context);
                // onReceive runs on the main thread, so the rejectInvitation call is wrapped in a
                // task submitted to the shared executor. The completion callback then reads its
                // result.
                CheckSnsLoginTask rejectTask = new CheckSnsLoginTask(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws InvalidResponseException, IOException {
                        return AccountApi.rejectInvitation(serverMsg, 0);
                    }
                }, new CheckSnsLoginTask.CompletionCallback() {

                    @Override
                    public void call(CheckSnsLoginTask task) {
                        try {
                            // Only a true result sends reply 5, and a false result does nothing.
                            // Exceptions thrown by the call arrive here as ExecutionException and
                            // are only logged.
                            boolean ret = (Boolean) task.get();
                            if (ret) {
                                Logger.info(TAG, "rejectInvitation>>>success");
                                InviteMemberUtils.sendReplyMessage(context, senderDeviceId,
                                        "5");
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            Logger.error(TAG, "rejectInvitation err>>>", e);
                        }
                    }
                });
                ExecutorUtil.getExecutor().submit(rejectTask);
                break;
            case ACTION_INVITE_CONFIRM:
                InviteMemberUtils.cancelNotification(context);
                // Closing system dialogs is tried only when the OS code is below 3 and the
                // permission check passes. A failure there is logged and the invite page still
                // opens.
                if (!InviteMemberUtils.isHyperOS3OrLater() &&
                        InviteMemberUtils.hasPermission(context, PERMISSION_CLOSE_DIALOGS)) {
                    try {
                        //关闭系统弹窗
                        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                        context.sendBroadcast(closeDialog);
                        Logger.info(TAG, "OS2 close system dialog");
                    } catch (Exception e) {
                        Logger.error(TAG, "confirmInvitation err>>>", e);
                    }
                }
                // A null accept URL, or one without the expected prefix, stops here, so the web
                // view only opens invite-accept pages. No reply is sent to the sender in this
                // case.
                if (acceptInvite == null
                        || !acceptInvite.startsWith(AccountConstants.INVITE_ACCEPT_URL_PREFIX)) {
                    Logger.error(TAG, "confirmInvitation: unexpected acceptInvite url");
                    break;
                }
                //进入webview
                Intent inviteIntent = InviteMemberUtils.createInviteIntent(context,
                        senderDeviceId, acceptInvite);
                // The reply to the sender is sent later by the JS bridge callback, not here.
                context.startActivity(inviteIntent);
                break;
            default:
                break;
        }

    }
}
