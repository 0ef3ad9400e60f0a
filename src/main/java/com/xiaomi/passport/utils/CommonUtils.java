/*
 * Shows error feedback to the user as a toast for a plain message, or as a dialog whose HTML
 * message opens its links in an in-app web page. showLocalizedErrorMessage hands local and server
 * texts to LocalizedErrorMessage, which picks one of these two paths and calls back into this
 * class.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.ui.PassportJsbWebViewActivity;
import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;

import miuix.appcompat.app.AlertDialog;

public class CommonUtils {
    private static final String TAG = "CommonUtils";

    private CommonUtils() {
        // no instance
    }

    /**
     * Show toast about no active network.
     */
    public static void showNoActiveNetworkToast() {
        AccountToast.showToastMessage(R.string.no_network_title);
    }

    /**
     * Show toast. (Used to toast error_detail).
     *
     * @param msg to be toast
     */
    public static void showDetailMsgToast(String msg) {
        AccountToast.showToastMessage(msg);
    }

    /**
     * Non-empty server title and message take precedence over the local ones, and the builder
     * decides whether a dialog, a toast or nothing is shown.
     */
    public static void showLocalizedErrorMessage(Activity activity, String localTitile,
            String localMessage, String serverTitle, String serverMessage) {
        new LocalizedErrorMessage.LocalizedErrorMessageBuilder()
                .setLocalTitle(localTitile)
                .setLocalMessage(localMessage)
                .setServerTitle(serverTitle)
                .setServerMessage(serverMessage)
                .build().show(activity);
    }

    /**
     * Show dialog with tips for error description.
     *
     * @param activity in which dialog will be showed.
     */
    public static void showDetailMsgDialogWithTips(final Activity activity, String title, String
            msg) {
        // A null or finishing activity gets no dialog; the call is only logged.
        if (activity != null && !activity.isFinishing()) {

            if (msg == null) {
                AccountLog.i(TAG, "msg is null");
                return;
            }

            LayoutInflater inflater = LayoutInflater.from(activity);
            // Inflated with a null parent because the view is handed to the dialog builder below,
            // which attaches it.
            View view = inflater.inflate(R.layout.server_error_code_with_tips_dialog, null);
            final TextView msgView = (TextView) view.findViewById(R.id.msg);

            msgView.setLinksClickable(true);
            // Html.fromHtml turns anchor tags into URLSpan ranges; each is replaced below by a
            // ClickableSpan over the same start, end and flags, so a tap opens the link in
            // PassportJsbWebViewActivity instead of the default URL handling.
            CharSequence charSequence = Html.fromHtml(msg);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder
                    (charSequence);
            int len = charSequence.length();
            URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, len, URLSpan.class);

            for (final URLSpan urlSpan : urlSpans) {
                int start = spannableStringBuilder.getSpanStart(urlSpan);
                int end = spannableStringBuilder.getSpanEnd(urlSpan);
                int flag = spannableStringBuilder.getSpanFlags(urlSpan);
                final String linkUrl = urlSpan.getURL();

                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (null != linkUrl) {
                            PassportJsbWebViewActivity.start(activity, linkUrl);
                        }
                    }
                };
                spannableStringBuilder.setSpan(clickSpan, start, end, flag);
                // Dropping the original URLSpan leaves only the custom span on that range, so a
                // tap does not also fire the default link action.
                spannableStringBuilder.removeSpan(urlSpan);
            }
            msgView.setText(spannableStringBuilder);
            // LinkMovementMethod routes taps to the clickable spans; without it the links would
            // not respond.
            msgView.setMovementMethod(LinkMovementMethod.getInstance());

            // The OK button has no listener, so it only closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            dialog.show();
        } else {
            AccountLog.i(TAG, "detail attached activity not alive");
        }
    }

}
