/*
 * Opens the account-based invite page in an H5 web view, under the same rules as QrCodeInviter.
 * hintSrc must equal H5_BASE_URL exactly; otherwise the result is FAILED with NOT_SUPPORT and
 * nothing starts. On a match the page is the base URL followed by "account", and SENT means only
 * that the page was launched.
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

public class XiaomiAccountInviter extends Inviter {
    public XiaomiAccountInviter(Context context) {
        super(context);
    }

    @Override
    public InviteChannel getChannel() {
        return InviteChannel.XIAOMI_ACCOUNT;
    }

    @Override
    public boolean isAvailable() {
        // Always available, unlike LocalShareInviter, which needs Bluetooth support.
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

        // The suffix is appended directly, so the base URL must supply any separator.
        Intent intent =
                WebViewIntentFactory.resolveH5IntentForUrl(context, hintSrc + "account");
        context.startActivity(intent);
        return new InvitedMemberResult.Builder()
                .setType(getChannel())
                .setStatus(InviteStatus.SENT)
                .setInviteMsg(inviteMsg)
                .build();
    }
}
