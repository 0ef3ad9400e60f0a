/*
 * Hosts only a confirmation dialog and returns its answer as the activity result. The dialog
 * cannot be cancelled. OK records RESULT_OK, and the dismiss listener, which runs for either
 * button, sets the recorded result and finishes.
 */
package com.xiaomi.account.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.AppCompatActivity;

import account.cloud.ThemeHelper;
import app.ui.ArrayIds;
import com.xiaomi.account.StringIds;
import common.Logger;

public class LogoutDeleteCardDialogActivity extends AppCompatActivity {
    private AlertDialog mConfirmDialog;
    /**
     * Starts as RESULT_CANCELED in the constructor; only the OK listener changes it. The dismiss
     * listener reads it, and AlertDialog runs the button listener before dismissing.
     */
    private int mDismissResult;
    public static final String TAG = "LogoutDeleteCardDialogActivity";

    public LogoutDeleteCardDialogActivity() {
        mDismissResult = RESULT_CANCELED;
    }

    /**
     * Clears the field after dismissing, so repeated calls do nothing.
     */
    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            Logger.info(TAG, "dismiss dialog");
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    private void showConfirmDialog() {
        dismissConfirmDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ArrayIds.alertDialogTheme);
        // Not cancelable, so back and outside touches cannot close the dialog; only the two
        // buttons can.
        builder.setCancelable(false);
        builder.setTitle(StringIds.LOGOUT_DELETE_TITLE);
        builder.setMessage(StringIds.LOGOUT_DELETE_MESSAGE);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDismissResult = RESULT_OK;
            }
        });
        // A null listener still dismisses the dialog, and the result stays RESULT_CANCELED.
        builder.setNegativeButton(android.R.string.cancel, null);
        mConfirmDialog = builder.create();
        mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(mDismissResult);
                finish();
            }
        });
        mConfirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applyTheme(LogoutDeleteCardDialogActivity.this);
        showConfirmDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity; a dialog still
        // showing also fires the dismiss listener.
        dismissConfirmDialog();
    }
}
