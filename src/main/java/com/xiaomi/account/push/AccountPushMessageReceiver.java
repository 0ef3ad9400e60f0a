/*
 * Receives push SDK callbacks and routes message contents to PushEventHandler by the message
 * alias. An alias starting with "p_" is plain and one starting with "s_" is safe. A message with
 * neither prefix is treated as safe only if its user account equals the signed-in account's name.
 * A successful "register" command forwards its registration id.
 */
package com.xiaomi.account.push;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

public class AccountPushMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "AccountPushMessageReceiver";

    /**
     * Prefixes are matched case-sensitively at the start of the alias; for example "p_123" is
     * plain and "s_123" is safe.
     */
    private static final String PLAIN_ALIAS_PREFIX = "p_";
    private static final String SAFE_ALIAS_PREFIX = "s_";

    protected boolean checkPlainAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }

        return alias.startsWith(PLAIN_ALIAS_PREFIX);
    }

    protected boolean checkSafeAlias(String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }

        return alias.startsWith(SAFE_ALIAS_PREFIX);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.log(TAG, "onNotificationMessageArrived");
        super.onNotificationMessageArrived(context, miPushMessage);
    }

    /**
     * A click forwards only plain-alias messages, with their notify id; safe-alias messages are
     * not acted on here.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        super.onNotificationMessageClicked(context, miPushMessage);
        Logger.log(TAG, "onNotificationMessageClicked");

        if (checkPlainAlias(miPushMessage.getAlias())) {
            Logger.log(TAG, "plain alias");
            PushEventHandler.getHandler().onReceivedPlainMessage(context, miPushMessage.getContent(), miPushMessage.getNotifyId());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.log(TAG, "onReceivePassThroughMessage is called.");
        // Null guards come first because every branch below reads the message's alias or content.
        if (context == null || miPushMessage == null) {
            return;
        }

        if (checkPlainAlias(miPushMessage.getAlias())) {
            Logger.log(TAG, "plain alias");
            PushEventHandler.getHandler().onReceivedPlainMessage(context, miPushMessage.getContent(), miPushMessage.getNotifyId());
        } else if (checkSafeAlias(miPushMessage.getAlias())) {
            Logger.log(TAG, "safe alias");
            PushEventHandler.getHandler().onReceivedSafeMessage(context, miPushMessage.getContent());
        } else {
            // With no recognized prefix, content is forwarded only when a signed-in account exists
            // and its name equals the message's user account; otherwise the message is dropped.
            Account account = AccountManagerHelper.getInstance(context).getAccount();
            if (account != null && account.name.equals(miPushMessage.getUserAccount())) {
                Logger.log(TAG, "userAccount");
                PushEventHandler.getHandler().onReceivedSafeMessage(context, miPushMessage.getContent());
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.log(TAG, String.format("onCommandResult is called, command: %s, resultCode: %s, reason: %s, category: %s",
                miPushCommandMessage.getCommand(), miPushCommandMessage.getResultCode(),
                miPushCommandMessage.getReason(), miPushCommandMessage.getCategory()));

        // Only a successful (result code 0) register command is forwarded. The registration id is
        // the first command argument, or null when the argument list is empty.
        if (miPushCommandMessage.getResultCode() == 0L
                && "register".equals(miPushCommandMessage.getCommand())) {
            String regId = null;
            if (!miPushCommandMessage.getCommandArguments().isEmpty()) {
                regId = miPushCommandMessage.getCommandArguments().get(0);
            }

            PushEventHandler.getHandler().onRegisterSucceed(context, regId);
        }
    }
}
