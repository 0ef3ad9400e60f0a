/*
 * Opens the invitation page for the account channel in an in-app web view and reports the invite
 * as sent right away. When it is given the default invite page address, it appends a channel
 * suffix first. It then builds passport parameters and launches the web view from the held
 * context. The result carries the message text unchanged and does not wait for anything the page
 * does.
 */
package app.invite;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import account.cloud.PassportWebViewIntents;
import com.xiaomi.passport.utils.AppInfo;

import invite.InviteChannel;
import invite.InviteStatus;
import j8.PassportParams;

public class AccountInviter extends Inviter {
    public AccountInviter(Context context) {
        super(context);
    }

    @Override
    public InviteChannel getChannel() {
        return InviteChannel.XIAOMI_ACCOUNT;
    }

    @Override
    public boolean isAvailable() {
        // Always available, so the registry lists this channel whenever an instance is registered
        // for it.
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String url,String msg_text) {
        // Only the exact default page address gets the "account" suffix; any other URL is opened
        // as given.
        if(AccountConstants.INVITE_PAGE_URL.equals(url)){
            url += "account";
        }

        PassportParams jsbPassParms = new PassportParams.PassportParamsBuilder()
                .setUrl(url)
                .setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5")).build();
        Intent intent = PassportWebViewIntents.createWebViewIntent(context, jsbPassParms);
        // The registry passes an application context, and starting an activity from a non-activity
        // context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return new InvitedMemberResult.Builder().setType(getChannel()).setStatus(InviteStatus.SENT).setInviteMsg(msg_text).build();
    }
}
