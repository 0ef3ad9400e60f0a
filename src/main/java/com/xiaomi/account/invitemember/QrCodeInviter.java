/*
 * Opens the QR code invite page in an H5 web view. Only the exact H5_BASE_URL is accepted as
 * hintSrc; any other value returns FAILED with NOT_SUPPORT and starts nothing. On success the page
 * URL is the base followed by "qrcode", and SENT only means the page was launched. inviteMsg is
 * echoed back in both results.
 */
package com.xiaomi.account.invitemember;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.InvitedMemberResult;

import account.cloud.WebViewIntentFactory;

import invite.InviteChannel;
import invite.InviteStatus;

import app.invite.Inviter;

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
        return true;
    }

    @Override
    public InvitedMemberResult sendInvite(String hintSrc, String inviteMsg) {
        if (!AccountConstants.H5_BASE_URL.equals(hintSrc)) {
            return new InvitedMemberResult.Builder()
                    .setType(getChannel())
                    .setInviteMsg(inviteMsg)
                    .setError(InvitedMemberResult.InviteError.NOT_SUPPORT)
                    .setStatus(InviteStatus.FAILED)
                    .build();
        }
        // The suffix is appended by plain concatenation, so the base URL must already end with any
        // separator the page path needs.
        Intent intent =
                WebViewIntentFactory.resolveH5IntentForUrl(context, hintSrc + "qrcode");
        context.startActivity(intent);
        return new InvitedMemberResult.Builder()
                .setType(getChannel())
                .setStatus(InviteStatus.SENT)
                .setInviteMsg(inviteMsg)
                .build();
    }
}
