/*
 * Decides how an error reaches the user from local and server texts, then shows it. The builder
 * collects the texts, prefers non-empty server values, and picks a dialog, a toast or nothing;
 * show then dispatches to CommonUtils.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.AccountLog;

public class LocalizedErrorMessage {
    private static final String TAG = "LocalizedErrorMessage";

    private enum PromptType {
        TOAST,
        DIALOG,
        NONE
    }

    private PromptType type;
    private String title;
    private String message;

    private LocalizedErrorMessage(PromptType type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    /**
     * The activity is only needed for the dialog path; the toast path ignores it.
     */
    public void show(Activity activity) {
        if (type == PromptType.TOAST) {
            CommonUtils.showDetailMsgToast(message);
        } else if (type == PromptType.DIALOG) {
            CommonUtils.showDetailMsgDialogWithTips(activity, title, message);
        } else if (type == PromptType.NONE) {
            AccountLog.w(TAG, "ignore when prompt type is none");
        }
    }

    public static class LocalizedErrorMessageBuilder {
        private String serverTitle;
        private String serverMessage;
        private String localTitle;
        private String localMessage;

        public LocalizedErrorMessageBuilder() {

        }

        public LocalizedErrorMessageBuilder setServerTitle(String serverTitle) {
            this.serverTitle = serverTitle;
            return this;
        }

        public LocalizedErrorMessageBuilder setServerMessage(String serverMessage) {
            this.serverMessage = serverMessage;
            return this;
        }

        public LocalizedErrorMessageBuilder setLocalTitle(String localTitle) {
            this.localTitle = localTitle;
            return this;
        }

        public LocalizedErrorMessageBuilder setLocalMessage(String localMessage) {
            this.localMessage = localMessage;
            return this;
        }

        public LocalizedErrorMessage build() {
            PromptType type = PromptType.NONE;
            // Example: serverTitle "" and localTitle "Error" give title "Error"; a null server
            // value also falls back.
            String title = TextUtils.isEmpty(serverTitle) ? localTitle : serverTitle;
            String message = TextUtils.isEmpty(serverMessage) ? localMessage : serverMessage;

            // Any title gives a dialog; otherwise a non-empty server message gives a dialog, a
            // non-empty local message a toast, and no text at all leaves NONE. Example: no titles,
            // empty serverMessage and localMessage "Failed" toast "Failed".
            if (!TextUtils.isEmpty(title)) {
                // a title can only be shown in a dialog
                type = PromptType.DIALOG;
            } else if (!TextUtils.isEmpty(serverMessage)) {
                // server error message should be shown in the dialog, providing user with more details.
                type = PromptType.DIALOG;
            } else if (!TextUtils.isEmpty(localMessage)) {
                // On this path message is always localMessage, because serverMessage is empty
                // here.
                type = PromptType.TOAST;
            }

            return new LocalizedErrorMessage(type, title, message);
        }
    }
}
