/*
 * Shows a received push code in an alert dialog and exists only to host that dialog. makeIntent
 * packs the code and any caller extras into an explicit intent; onCreate checks access, requires a
 * non-empty code, places the code in a custom title view, and finishes the activity when the
 * dialog is dismissed.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;

import common.AccessChecker;
import common.Logger;

import miuix.appcompat.app.AlertDialog;

public class ShowPushCodeDialogActivity extends BaseActivity {
    private static final String TAG = "PushNotifyDialogActivity";
    private static final String EXTRA_PUSH_CODE = "push_code";

    public static final Intent makeIntent(
        Context context,
        String pushCode,
        Bundle extra) {
        // A null context is rejected up front because the explicit intent is built from it.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Intent intent = new Intent(context, ShowPushCodeDialogActivity.class);
        // Caller extras are copied before the push code is put, so a push_code key inside extra is
        // overwritten by pushCode.
        if (extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra(EXTRA_PUSH_CODE, pushCode);
        intent.setPackage("com.xiaomi.account");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the access check fails the activity closes without reading the intent.
        AccessChecker checker = new AccessChecker();
        if (!checker.check(this)) {
            finish();
            return;
        }

        Intent intent = getIntent();
        String pushCode = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_CODE);
        // A null intent or a missing or empty code is logged and ends the activity, as there is
        // nothing to display.
        if (TextUtils.isEmpty(pushCode)) {
            Logger.log(TAG, "push code is null");
            finish();
            return;
        }

        View view = LayoutInflater.from(this).inflate(LayoutRes.push_code_title, null);
        ((TextView) view.findViewById(IdRes.push_code)).setText(pushCode);

        new AlertDialog.Builder(this).setCustomTitle(view)
                .setTitle(StringIds.push_notify_title)
                .setMessage(StringIds.push_notify_content)
                .setNeutralButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create().show();
    }
}
