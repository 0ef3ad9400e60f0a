/*
 * Opens the invitation page for the QR-code channel in an in-app web view and reports the invite
 * as sent at once. The flow matches the account channel except for the suffix appended to the
 * default invite page. The message text is returned unchanged in the result.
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

public class QrCodeInviter extends Inviter {
    public QrCodeInviter(Context context) {
        super(context);
    }

    @Override
    public InviteChannel getChannel() {
        return InviteChannel.QRCode;
    }

    @Override
    public boolean isAvailable() {
        // Always available, so this channel appears in the registry's available set whenever it is
        // registered.
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String url,String msg_text) {
        // Only the exact default page address gets the "qrcode" suffix; other URLs pass through
        // unchanged.
        if(AccountConstants.INVITE_PAGE_URL.equals(url)){
            url += "qrcode";
        }
        PassportParams jsbPassParms = new PassportParams.PassportParamsBuilder()
                .setUrl(url)
                .setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, true, "passport_h5")).build();
        Intent intent = PassportWebViewIntents.createWebViewIntent(context, jsbPassParms);
        // Needed because the context the registry supplies is the application context, not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return new InvitedMemberResult.Builder().setType(getChannel()).setStatus(InviteStatus.SENT).setInviteMsg(msg_text).build();
    }
}
