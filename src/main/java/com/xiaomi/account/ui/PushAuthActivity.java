/*
 * Shows a dialog for an authentication push message passed in the launching intent and reports the
 * user's answer. handleIntent reads the message, notify id, verification code and type, then
 * parses the message; an opt of "close" dismisses any shown dialog, an expired message finishes,
 * and anything else shows or refreshes a plain or two-factor dialog and arms an auto-close timer
 * posted on the window's decor view. onNewIntent runs the same path, so a new push replaces or
 * updates the open dialog. Approve or deny clicks post the answer with the account's pass token on
 * a background AsyncTask and finish. mDialogDismissDoNotFinish lets a replaced dialog's dismiss
 * listener skip finishing the activity.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.LayoutIds;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.StyleIds;
import com.xiaomi.account.ViewIds;
import com.xiaomi.account.push.PushAuthMessage;
import com.xiaomi.account.push.PushClientHelper;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import account.cloud.CloudHelper;

import app.ui.ArrayIds;

import common.Logger;

import miuix.appcompat.app.AlertDialog;

public class PushAuthActivity extends BaseActivity {
    /**
     * Intent extra keys read by handleIntent.
     */
    public static final String KEY_PUSH_MESSAGE = "push_message";
    public static final String KEY_NOTIFY_ID = "notifyId";
    public static final String KEY_V_CODE = "v_code";
    public static final String KEY_TYPE = "type";

    /**
     * Five minutes in seconds; message durations at or above this never arm the auto-close timer.
     */
    private static final long MAX_DISMISS_DURATION_SECONDS = 5 * 60;
    private static final String TAG = "PushAuthActivity";

    private AlertDialog mDialog;
    /**
     * Holds -10 when the intent carries no notify id, which cancelNotification treats separately.
     */
    private int mNotifyId;
    /**
     * Set just before dismissing a dialog that is being replaced; the dismiss listener resets it
     * instead of finishing. Marked volatile for access across threads.
     */
    private volatile boolean mDialogDismissDoNotFinish;
    /**
     * Auto-close timer body: finishes and clears the notification, unless the activity is already
     * finishing or destroyed.
     */
    private final Runnable mDismissCallback = new Runnable() {

        @Override
        public void run() {
            Logger.info(TAG, "dismiss callback");
            if (!isFinishing() && !isDestroyed()) {
                finish();
                cancelNotification();
            }
        }
    };


    /**
     * With the default id of -10 push is initialised again; otherwise the notify flags are set for
     * that id.
     */
    private void cancelNotification() {
        if (mNotifyId == -10) {
            PushClientHelper.initPush(getApplicationContext());
        } else {
            PushClientHelper.setNotifyFlags(getApplicationContext(), mNotifyId);
        }
    }

    @Override
    protected int getThemeIdForPhone() {
        return StyleIds.themeDefault;
    }

    @Override
    protected int getThemeForPadOrFold() {
        return StyleIds.themeDefault;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        super.onDestroy();
        // Removes any pending auto-close timer so it cannot fire after destruction.
        removeDismissCallback();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        // Replaces the stored intent so later getIntent calls see the newest push.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        Logger.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Logger.info(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume");
        super.onResume();
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            Logger.info(TAG, "intent is null, finish");
            finish();
            return;
        }

        String vCode = intent.getStringExtra(KEY_V_CODE);
        String type = intent.getStringExtra(KEY_TYPE);
        mNotifyId = intent.getIntExtra(KEY_NOTIFY_ID, -10);
        String msg = intent.getStringExtra(KEY_PUSH_MESSAGE);
        // A missing or empty message closes the screen without showing anything.
        if (TextUtils.isEmpty(msg)) {
            Logger.info(TAG, "push message is null");
            finish();
            return;
        }
        Logger.info(TAG, "push msg: " + msg);

        // parse may return null, which handlePushAuthMessage turns into a finish.
        PushAuthMessage message = PushAuthMessage.parse(msg);
        handlePushAuthMessage(message, vCode, type);
    }


    private void handlePushAuthMessage(PushAuthMessage message, String vCode, String type) {
        if (message == null) {
            finish();
            return;
        }

        // A close push dismisses only a dialog that is showing; its dismiss listener also
        // finishes, and finish is called here in every case.
        if ("close".equals(message.getOpt())) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();

                cancelNotification();
                Logger.info(TAG, "push control dialog close!");
            }
            finish();
        } else if (message.isExpired()) {
            long expireTime = message.getExpireTime();
            // The current time is logged in seconds so it can be set beside the message's expiry
            // time.
            long currentTime = System.currentTimeMillis() / 1000L;
            Logger.info(TAG, "It's an expired message, finish. " +
                    "expireTime=" + expireTime + ", systemTime=" + currentTime);
            finish();
        } else {
            // The two-factor layout is used only when the type is "twoFactorAuth" and a code is
            // present; otherwise the plain dialog is shown, which may still show the code.
            if (type.equals("twoFactorAuth") && vCode != null) {
                showOrRefreshTwoFactorDialog(message, vCode);
            } else {
                showOrRefreshDialog(message, vCode);
            }
            // Re-armed for every message that is shown, so a refreshed dialog gets the new
            // message's duration.
            setDismissTimer(message);
        }
    }

    private void removeDismissCallback() {
        Logger.info(TAG, "removeDismissCallback");
        View view = getDecorView();
        if (view != null) {
            view.removeCallbacks(mDismissCallback);
        }
    }

    private void setDismissTimer(PushAuthMessage message) {
        Logger.info(TAG, "setDismissTimer");
        final long duration = message.getDuration();

        // if close time < 5 min then start dismiss timer.
        if (duration > 0 && duration < MAX_DISMISS_DURATION_SECONDS) {
            View view = getDecorView();
            if (view != null) {
                // Clears an earlier timer first so only one callback stays pending.
                view.removeCallbacks(mDismissCallback);
                view.postDelayed(mDismissCallback, duration * 1000);
            }
        }
    }

    /**
     * Returns null when there is no window yet, and callers then skip the timer.
     */
    private View getDecorView() {
        if (getWindow() != null) {
            return getWindow().getDecorView();
        }
        return null;
    }

    /**
     * Always builds a new dialog; a dialog already showing is dismissed and replaced, not edited.
     */
    private void showOrRefreshDialog(final PushAuthMessage message, String vCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ArrayIds.alertDialogTheme);
        builder.setTitle(message.getTitle());

        if (!TextUtils.isEmpty(message.getPositiveButton())) {
            builder.setPositiveButton(message.getPositiveButton(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "positive clicked");
                    trySendConfirm(message.getConfirmUrl(), true);
                    finish();
                }
            });
        }

        if (!TextUtils.isEmpty(message.getNegativeButton())) {
            builder.setNegativeButton(message.getNegativeButton(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "negative clicked");
                    trySendConfirm(message.getConfirmUrl(), false);
                    finish();
                }
            });
        }

        // The neutral OK button appears only when the message gives neither button text, so the
        // dialog always has one way to close.
        if (TextUtils.isEmpty(message.getNegativeButton()) && TextUtils.isEmpty(message.getPositiveButton())) {
            Logger.info(TAG, "show default button text");
            builder.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }


        // Every dismissal removes the timer; it finishes the activity unless the dismissal came
        // from a replacement.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.info(TAG, "onDismiss");
                removeDismissCallback();
                if (!mDialogDismissDoNotFinish) {
                    finish();
                } else {
                    mDialogDismissDoNotFinish = false;
                }
            }
        });

        // The flag is set before dismissing, so the old dialog's own listener consumes it and the
        // activity stays open for the new dialog.
        if (mDialog != null && mDialog.isShowing()) {
            Logger.info(TAG, "dismiss existed dialog");
            mDialogDismissDoNotFinish = true;
            mDialog.dismiss();
        }

        // For example, description "Your code" with subtype "vcode" and code "1234" gives "<p>Your
        // code</p><big><strong>1234</strong></big>"; with no code only the paragraph is built.
        StringBuilder sb = new StringBuilder();
        sb.append("<p>");
        sb.append(message.getDescription());
        sb.append("</p>");
        if ("vcode".equals(message.getSubType()) && !TextUtils.isEmpty(vCode)) {
            sb.append("<big><strong>");
            sb.append(vCode);
            sb.append("</strong></big>");
        }

        builder.setMessage(Html.fromHtml(sb.toString()));
        mDialog = builder.show();
        // The message text is centred for the "vcode" subtype even when no code was appended.
        if ("vcode".equals(message.getSubType())) {
            TextView textView = mDialog.getMessageView();
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }

        }
        // A tap outside the dialog does not close it.
        mDialog.setCanceledOnTouchOutside(false);
    }

    private void showOrRefreshTwoFactorDialog(final PushAuthMessage message, String vCode) {
        // A plain push dialog has no two-factor views, so it is replaced instead of refreshed.
        if (mDialog != null && mDialog.isShowing() && mDialog.findViewById(ViewIds.twoFactorDescription) == null) {
            mDialogDismissDoNotFinish = true;
            mDialog.dismiss();
        }
        // Refreshes in place: only the code and the description change; the buttons, title and
        // warning keep the first message's values.
        if (mDialog != null && mDialog.isShowing()) {
            Logger.info(TAG, "updated two factor dialog");
            TextView vCodeTextView = mDialog.findViewById(ViewIds.twoFactorVcode);
            if (vCodeTextView != null) {
                // Splitting on the empty string yields single characters, so "1234" is shown as "1
                // 2 3 4".
                vCodeTextView.setText(String.join(" ", vCode.split("")));
            }
            TextView description = mDialog.findViewById(ViewIds.twoFactorDescription);
            if (!TextUtils.isEmpty(message.getDescription())) {
                description.setText(message.getDescription());
            } else {
                description.setVisibility(View.GONE);
            }
        } else{
        // No two-factor dialog is showing, so a new non-cancelable one is built from the
        // two-factor layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ArrayIds.alertDialogTheme);
        builder.setHapticFeedbackEnabled(true)
                .setEnableEnterAnim(true)
                .setCancelable(false)
                .setTitle(message.getTitle())
                .setView(LayoutIds.twoFactorDialog);

        if (!TextUtils.isEmpty(message.getPositiveButton())) {
            builder.setPositiveButton(message.getPositiveButton(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "positive clicked");
                    trySendConfirm(message.getConfirmUrl(), true);
                    finish();
                }
            });
        }

        if (!TextUtils.isEmpty(message.getNegativeButton())) {
            builder.setNegativeButton(message.getNegativeButton(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Logger.info(TAG, "negative clicked");
                    trySendConfirm(message.getConfirmUrl(), false);
                    finish();
                }
            });
        }

        if (TextUtils.isEmpty(message.getNegativeButton()) && TextUtils.isEmpty(message.getPositiveButton())) {
            Logger.info(TAG, "show default button text");
            builder.setNeutralButton(StringIds.okButton, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.info(TAG, "onDismiss");
                removeDismissCallback();
                // Unlike the plain dialog, this listener clears the notification on every
                // dismissal, including a replacement.
                cancelNotification();
                if (!mDialogDismissDoNotFinish) {
                    finish();
                } else {
                    mDialogDismissDoNotFinish = false;
                }
            }
        });

        // The custom layout's views are looked up only after show, once the dialog content is in
        // place.
        mDialog = builder.create();
        mDialog.show();

        TextView description = mDialog.findViewById(ViewIds.twoFactorDescription);
        if (!TextUtils.isEmpty(message.getDescription())) {
            description.setText(message.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }
        TextView vCodeTextView = mDialog.findViewById(ViewIds.twoFactorVcode);
        vCodeTextView.setText(String.join(" ", vCode.split("")));

        // The warning row is hidden when the message has no warning text.
        TextView warning = mDialog.findViewById(ViewIds.twoFactorWarning);
        if (!TextUtils.isEmpty(message.getWarning())) {
            warning.setText(message.getWarning());
        } else {
            warning.setVisibility(View.GONE);
        }
        }
    }

    /**
     * Runs on the shared thread pool, and the activity keeps no reference to the task.
     */
    @SuppressLint("StaticFieldLeak")
    private void trySendConfirm(final String url, final boolean isApproved) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Nothing is sent when the URL is empty, no account exists, or the pass token is
                // empty; each case is only logged.
                if (!TextUtils.isEmpty(url)) {
                    AccountManagerHelper amer = AccountManagerHelper.getInstance(
                            PushAuthActivity.this);
                    Account account = amer.getXiaomiAccount();
                    if (account == null) {
                        Logger.info(TAG, "no account, ignore");
                    } else {
                        String passToken = amer.getPassToken(account);
                        if (TextUtils.isEmpty(passToken)) {
                            Logger.info(TAG, "passToken is null");
                        } else {
                            Logger.info(TAG, "post to confirm url:" + url);
                            // Posts the approve or deny answer together with the account's pass
                            // token to the confirm URL.
                            CloudHelper.sendConfirmResult(url, passToken, isApproved);
                        }
                    }
                } else {
                    Logger.info(TAG, "no confirm url");
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                Logger.info(TAG, "task cancelled");
                super.onCancelled();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
