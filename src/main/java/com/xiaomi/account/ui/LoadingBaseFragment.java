/*
 * Plain fragment base that holds at most one non-cancelable loading dialog as a child fragment.
 * showLoadingDialog creates the dialog only when none is held, dismissLoadingDialog removes and
 * forgets it, and onDestroy dismisses any dialog still left. checkActivity and finishActivity give
 * subclasses a null-safe way to reach or close the host activity.
 */
package com.xiaomi.account.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.xiaomi.account.StringIds;
import com.xiaomi.passport.ui.SimpleDialogFragment;

public class LoadingBaseFragment extends Fragment {

    private SimpleDialogFragment mLoadingDialog;

    public void showLoadingDialog() {
        showLoadingDialog(getString(StringIds.K3));
    }

    public void showLoadingDialog(String message) {
        // Repeated calls while a dialog is held are ignored, even when they pass a different
        // message.
        if (mLoadingDialog == null) {
            mLoadingDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(mLoadingDialog, "loading");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    protected Activity checkActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) return null;
        return activity;
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }

    protected void finishActivity() {
        Activity activity = checkActivity();
        // Nothing happens when the fragment is detached or the activity is already finishing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }
}
