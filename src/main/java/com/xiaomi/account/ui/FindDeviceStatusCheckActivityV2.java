/*
 * Runs a find-device status check before letting a piece of follow-up work proceed. A
 * non-cancelable progress dialog stays up while the q_2 singleton runs the check and reports back
 * through a listener. Listeners are cached per Runnable, and each cached listener is passed to
 * q_2.f().i when the activity is destroyed. Depending on the reported action, the work runs
 * directly, a failure dialog offers retry or skip, or the result goes to a subclass hook.
 */
package com.xiaomi.account.ui;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.xiaomi.account.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.c_2;

import java.util.HashMap;
import java.util.Map;

import g5.q_2;
import miuix.appcompat.app.AlertDialog;

import s3.g_2;

public class FindDeviceStatusCheckActivityV2 extends AccountAuthenticatorActivity {
    private SimpleDialogFragment mProgressDialog;
    /**
     * The same Runnable instance always maps to the same listener, so a retry from the failure
     * dialog reuses the cached one instead of adding another.
     */
    private final Map<Runnable, q_2.d_2> mFindDeviceListenerMap = new HashMap<>();

    // Hook for subclasses; called when the find-device check succeeds.
    protected void processCheckFindDeviceStatusSuccess(g_2 authorizeMetaData, Runnable nextWork) {

    }

    /**
     * Nulling the field makes a second call, such as from onDestroy after the listener already
     * closed the dialog, do nothing.
     */
    private void dismissCheckFindDeviceStatusProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    private void showCheckFindDeviceStatusProgressDialog() {
        // Any earlier dialog is closed first so at most one progress dialog is referenced.
        dismissCheckFindDeviceStatusProgressDialog();
        FragmentManager fm = getSupportFragmentManager();

        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(getString(R.string.login_check_find_device))
                .create();

        mProgressDialog.setCancelable(false);
        mProgressDialog.show(fm, "checkFindDeviceStatus");
    }

    private void showCheckFindDeviceStatusFailedDialog(g_2 authorizeMetaData, Runnable nextWork) {
        // Only when l is set and the activity runs in the setup guide does the positive button
        // become skip instead of retry.
        boolean isStart = authorizeMetaData.l && mOnSetupGuide;

        new AlertDialog.Builder(this)
                .setTitle(authorizeMetaData.g)
                .setMessage(authorizeMetaData.f)
                .setPositiveButton(isStart ? R.string.passport_skip_login :
                        R.string.passport_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reruns the whole check with the same Runnable, and isNeedCheckV2
                        // falls back to false.
                        if (isStart) {
                            setResult(RESULT_OK);
                            c_2.a(FindDeviceStatusCheckActivityV2.this, true);
                        } else {
                            blockingForCheckFindDevice(nextWork);
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    public void blockingForCheckFindDevice(Runnable nextWork) {
        blockingForCheckFindDevice(nextWork, false);
    }

    public void blockingForCheckFindDevice(Runnable nextWork, boolean isNeedCheckV2) {
        q_2.d_2 findDeviceListener = mFindDeviceListenerMap.computeIfAbsent(nextWork, key ->
                new q_2.d_2() {
            @Override
            public void a(q_2.e_2 action, g_2 findDeviceStatus) {
                // The dialog is closed before branching, so it closes for every action, including
                // those the default branch ignores.
                dismissCheckFindDeviceStatusProgressDialog();
                switch (action) {
                    case NO_FUNCTION, WHITE_BUILD -> {
                        // nextWork may be null, in which case nothing runs.
                        if (key != null) {
                            key.run();
                        }
                    }
                    case CHECK_EXCEPTION -> showCheckFindDeviceStatusFailedDialog(findDeviceStatus,
                            key);
                    case CHECK_SUC -> processCheckFindDeviceStatusSuccess(findDeviceStatus,
                            key);
                    default -> {
                    }
                }
            }
        });

        // The dialog is shown before the check starts, so a listener callback always finds a
        // dialog to close.
        showCheckFindDeviceStatusProgressDialog();
        q_2.f().e(findDeviceListener, isNeedCheckV2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissCheckFindDeviceStatusProgressDialog();
        for (q_2.d_2 d : mFindDeviceListenerMap.values()) {
            q_2.f().i(d);
        }
    }
}
