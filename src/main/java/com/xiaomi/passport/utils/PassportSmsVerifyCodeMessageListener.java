/*
 * Reacts to a received SMS verification code by showing the message body in a dialog with a button
 * that copies the code to the clipboard and confirms with a toast. Nothing is shown without a
 * context, or when UserAgreementRequester reports that writing to the clipboard is not enabled.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.account.utils.UserAgreementRequester;
import com.xiaomi.passport.R;

import miuix.appcompat.app.AlertDialog;

public class PassportSmsVerifyCodeMessageListener implements AccountSmsVerifyCodeReceiver.SmsVerifyCodeMessageListener {

    private Context mContext;

    public PassportSmsVerifyCodeMessageListener(Context context) {
        mContext = context;
    }

    @Override
    public void onReceived(String messageBody, final String verifyCode, final String fullMsg) {
        if (mContext == null) {
            return;
        }

        // Checked before the dialog is built, so the copy button is not offered when the clipboard
        // may not be written.
        if (!UserAgreementRequester.isWritingClipBoardEnable(mContext)) {
            return;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.passport_message_dialog_title)
                .setMessage(messageBody)
                .setNeutralButton(R.string.passport_copy_message_vcode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the extracted code goes to the clipboard, not the message text.
                        ClipboardUtil.copyToClipboard(mContext, null, verifyCode, true);
                        AccountToast.showToastMessage(R.string.passport_copy_message_text_success);
                    }
                })
                .create()
                .show();
    }
}
