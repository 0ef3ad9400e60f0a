/*
 * Builds the payload for inviting a nearby device. isAvailable depends only on Bluetooth system
 * support. sendInvite transmits nothing itself. It reshapes the server's invite JSON into a
 * message holding the accept URL, avatar, inviter name and a nested serverMsg, and returns that
 * message with status SENT.
 */
package com.xiaomi.account.invitemember;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.account.nearfield.BluetoothUtil;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import org.json.JSONException;
import org.json.JSONObject;

import invite.InviteChannel;
import invite.InviteStatus;

import app.invite.Inviter;

public class LocalShareInviter extends Inviter {
    public LocalShareInviter(Context context) {
        super(context);
    }

    @Override
    public InviteChannel getChannel() {
        return InviteChannel.LOCAL_SHARE;
    }

    @Override
    public boolean isAvailable() {
        if (BluetoothUtil.isSystemSupported()) {
            return true;
        }
        return false;
    }

    @Override
    public InvitedMemberResult sendInvite(String hintSrc, String inviteMsg) {
        try {
            AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(context);
            Account account = accountManagerHelper.getAccount();
            String nickName = accountManagerHelper.getUserData(account, "acc_user_name");
            // The display name falls back to the account name when the user name is missing or
            // empty.
            if (TextUtils.isEmpty(nickName)) {
                nickName = account.name;
            }
            // A malformed inviteMsg throws JSONException, which is rethrown unchecked below. A
            // missing inviteKey yields "", so acceptInvite would be the bare prefix.
            JSONObject inviteJson = new JSONObject(inviteMsg);
            String key = inviteJson.optString("inviteKey");
            String inviterUserId = account.name;

            String acceptInvite = AccountConstants.INVITE_ACCEPT_URL_PREFIX + key;
            JSONObject jsObj = new JSONObject();
            JSONObject serverMsg = new JSONObject();

            // acceptInvite and serverMsg use the same names as the extras
            // InviteNotificationBroadcastReceiver reads.
            jsObj.put("acceptInvite", acceptInvite);
            jsObj.put("base64Avatar", inviteJson.optString("base64Avatar"));
            jsObj.put("inviterNickName", nickName);

            // Base64 without line breaks of the account name's bytes in the platform default
            // charset, e.g. "12345" becomes "MTIzNDU=".
            serverMsg.put("inviterUserId", Base64.encodeToString
                    (inviterUserId.getBytes(), Base64.NO_WRAP));
            serverMsg.put("invitationKey", key);
            serverMsg.put("invitationId", inviteJson.optString("invitationId"));

            jsObj.put("serverMsg", serverMsg);

            return new InvitedMemberResult.Builder()
                    .setType(getChannel())
                    .setStatus(InviteStatus.SENT)
                    .setInviteMsg(jsObj.toString())
                    .build();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
