/*
 * Runs a find-device status check in the background while a non-cancelable progress dialog is
 * shown, then reports the outcome to optional callbacks. onPreExecute shows or reuses the dialog,
 * doInBackground asks the interface from PassportExternal for the status, and onPostExecute
 * dismisses the dialog and routes the result by its checkOperationResult. Instances are made only
 * through Builder, which collects the activity and the two callbacks before build().
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.data.PassportCheckFindDeviceResult;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.R;
import com.xiaomi.passport.interfaces.PassportFindDeviceInterface;
import com.xiaomi.passport.ui.SimpleDialogFragment;

/**
 * check if find device is opened.
 */
public class CheckFindDeviceStatusTask extends AsyncTask<Void, Void, PassportCheckFindDeviceResult> {
    /**
     * Fragment tag used both to find an already shown progress dialog and to show a new one.
     */
    private static final String PROGRESS_DIALOG_TAG = "CheckFindDeviceStatusTaskProgressDialog";

    /**
     * Cast to FragmentActivity in onPreExecute, so it must be a FragmentActivity or a
     * ClassCastException is thrown.
     */
    private final Activity mActivity;
    private final CheckOperationFailedRunnable mCheckOperationFailedRunnable;
    private final CheckOperationSuccessRunnable mCheckOperationSuccessRunnable;

    /**
     * Set in onPreExecute and read again in onPostExecute and onCancelled to dismiss the dialog.
     */
    private SimpleDialogFragment mProgressDialogFragment;

    private CheckFindDeviceStatusTask(Activity activity,
                                      CheckOperationFailedRunnable checkOperationFailedRunnable,
                                      CheckOperationSuccessRunnable checkOperationSuccessRunnable) {
        mActivity = activity;
        mCheckOperationFailedRunnable = checkOperationFailedRunnable;
        mCheckOperationSuccessRunnable = checkOperationSuccessRunnable;
    }

    @Override
    protected void onPreExecute() {
        // If a dialog with this tag is already attached, it is reused and no second dialog is
        // shown.
        mProgressDialogFragment = (SimpleDialogFragment)
                ((FragmentActivity) mActivity).getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        if (mProgressDialogFragment == null) {
            mProgressDialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(mActivity.getString(R.string.passport_login_check_find_device))
                    .create();
            // Not cancelable, so the user cannot dismiss it while the check runs; only
            // onPostExecute or onCancelled remove it.
            mProgressDialogFragment.setCancelable(false);
            mProgressDialogFragment.show(((FragmentActivity) mActivity).getSupportFragmentManager(), PROGRESS_DIALOG_TAG);
        }
    }

    @Override
    protected PassportCheckFindDeviceResult doInBackground(Void... params) {
        PassportFindDeviceInterface passportFindDeviceInterface =
                PassportExternal.getPassportFindDeviceInterface();
        // Runs off the main thread and passes the application context, not the activity; a null
        // result makes onPostExecute skip both callbacks.
        return passportFindDeviceInterface.checkFindDeviceStatus(mActivity.getApplicationContext());
    }

    @Override
    protected void onPostExecute(PassportCheckFindDeviceResult result) {
        // The dialog is dismissed only while its host activity is still alive; state loss is
        // allowed because this can run after the activity saved its state.
        if (mProgressDialogFragment != null &&
                mProgressDialogFragment.getActivity() != null &&
                !mProgressDialogFragment.getActivity().isFinishing()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
        // Callbacks run only for a non-null result while the activity is not finishing; otherwise
        // the result is dropped silently.
        if (result != null && mActivity != null && !mActivity.isFinishing()) {
            if (result.checkOperationResult == PassportCheckFindDeviceResult.CheckOperationResult.FAILED) {
                if (mCheckOperationFailedRunnable != null) {
                    mCheckOperationFailedRunnable.run(result.errorMessage);
                }
            } else if (result.checkOperationResult == PassportCheckFindDeviceResult.CheckOperationResult.SUCCESS) {
                if (mCheckOperationSuccessRunnable != null) {
                    mCheckOperationSuccessRunnable.run(result.isOpen, result.sessionUserId, result.displayId);
                }
            } else {
                // Reached when checkOperationResult is neither FAILED nor SUCCESS, for example
                // null.
                throw new IllegalStateException("Normally not reachable. ");
            }
        }
    }

    @Override
    protected void onCancelled(PassportCheckFindDeviceResult passportCheckFindDeviceResult) {
        // On cancel only the dialog is removed; neither callback runs.
        if (mProgressDialogFragment != null && mProgressDialogFragment.isAdded()) {
            mProgressDialogFragment.dismissAllowingStateLoss();
        }
    }

    public interface CheckOperationSuccessRunnable {
        void run(boolean isFindDeviceStatusOpen, String sessionUserId, String displayId);
    }

    public interface CheckOperationFailedRunnable {
        void run(String errorMsg);
    }

    public static class Builder {
        private Activity mActivity;
        private CheckOperationFailedRunnable mCheckOperationFailedRunnable;
        private CheckOperationSuccessRunnable mCheckOperationSuccessRunnable;

        /**
         * Both callbacks are optional; a task built without them only shows and dismisses the
         * dialog.
         */
        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setCheckOperationFailedRunnable(CheckOperationFailedRunnable checkOperationFailedRunnable) {
            mCheckOperationFailedRunnable = checkOperationFailedRunnable;
            return this;
        }

        public Builder setCheckOperationSuccessRunnable(CheckOperationSuccessRunnable checkOperationSuccessRunnable) {
            mCheckOperationSuccessRunnable = checkOperationSuccessRunnable;
            return this;
        }

        public CheckFindDeviceStatusTask build() {
            return new CheckFindDeviceStatusTask(mActivity,
                    mCheckOperationFailedRunnable,
                    mCheckOperationSuccessRunnable);
        }
    }
}
