package app.invite;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;
import com.xiaomi.passport.ui.internal.PassportJsbWebViewActivity;
import com.xiaomi.passport.utils.AppInfo;

import invitation.InviteChannel;
import invitation.InviteStatus;
import webview.PassportParams;

/**
 * Always available. Opens the invite page in a passport web view rather than sending anything
 * itself.
 */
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
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String url,String msg_text) {
        // Only the generic invite page gets the "account" suffix. Any other url is opened
        // unchanged.
        if(AccountConstants.INVITE_PAGE_URL.equals(url)){
            url += "account";
        }

        PassportParams jsbPassParms = new PassportParams.PassportParamsBuilder()
                .setUrl(url)
                .setParams(PassportParams.PassportParamsHelper.create(AppInfo.current, true, "passport_h5"))
                .setEnabled(true).build();
        Intent intent = PassportJsbWebViewActivity.makeIntent(context, jsbPassParms);
        // startActivity from a non-Activity context, such as the application context the registry
        // passes, requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // SENT only means the page was launched.
        return new InvitedMemberResult.Builder().setType(getChannel()).setStatus(InviteStatus.SENT).setInviteMsg(msg_text).build();
    }
}
