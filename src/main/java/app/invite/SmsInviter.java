/*
 * Delivers an invitation by opening the device's SMS composer with a localized message already
 * filled in. The server's message text is parsed as JSON to get its "link". The sender is named by
 * the account's stored nickname, or by the account name when that is empty. Availability depends
 * only on whether a specific messaging package is installed.
 */
package app.invite;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import invite.InviteChannel;
import invite.InviteStatus;
import common.Logger;
import res.CommonResource;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsInviter extends Inviter {
    public SmsInviter(Context context) {
        super(context);
    }

    @Override
    public InviteChannel getChannel() {
        return InviteChannel.SMS;
    }

    @Override
    public boolean isAvailable() {
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; the returned package info is discarded.
            pm.getPackageInfo("com.android.mms",
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String url,String msg_text) {
        String nickname = null;
        Account account = null;
        try {
            AccountManagerHelper accountHelper = AccountManagerHelper.get(context);
            account = accountHelper.getAccount();
            nickname = accountHelper.getUserData(account, "acc_user_name");
            JSONObject msgObject = new JSONObject(msg_text);
            // optString yields an empty link instead of throwing when the key is absent.
            String inviteUrl = msgObject.optString("link");
            String msgFormat = context.getString(CommonResource.inviteSmsMessage);
            // The format string takes two arguments in order, the sender name and then the link.
            // For example, a null or empty nickname makes account.name the first argument.
            msgFormat = String.format(msgFormat, TextUtils.isEmpty(nickname) ? account.name : nickname, inviteUrl);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // An smsto: URI with no recipient leaves the user to choose who gets the text.
            sendIntent.setData(Uri.parse("smsto:"));
            sendIntent.putExtra("sms_body", msgFormat);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
            return new InvitedMemberResult.Builder().setType(getChannel()).setStatus(InviteStatus.SENT).setInviteMsg(msg_text).build();
        } catch (JSONException e) {
            Logger.logError("InviteMemberBySms", "json error", e);
            // Message text that is not valid JSON is logged and then surfaces as an unchecked
            // exception instead of a result.
            throw new RuntimeException();
        }
    }
}
