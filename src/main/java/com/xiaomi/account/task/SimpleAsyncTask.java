package com.xiaomi.account.task;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.xiaomi.account.R;
import com.xiaomi.passport.task.BgTask;

/**
 * A BgTask put together by a builder, optionally showing a progress dialog while it runs.
 */
public class SimpleAsyncTask<T> extends BgTask<T> {
    private static final String DIALOG_TAG = "SimpleAsyncTaskProgress";

    /** How a server call ended; each error names the message shown for it. */
    public enum ResultType {
        SUCCESS(0),
        ERROR_UNKNOWN(R.string.passport_error_unknown),
        ERROR_NETWORK(R.string.passport_error_network),
        ERROR_SERVER(R.string.passport_error_server),
        ERROR_AUTH_FAIL(R.string.passport_bad_authentication),
        ERROR_ACCESS_DENIED(R.string.passport_access_denied),
        ERROR_DEVICE_ID(R.string.error_illegal_device_id),
        ERROR_VERIFY_CODE(R.string.error_ticket_invalid),
        ERROR_GET_PHONE_VERIFY_CODE_OVER_LIMIT(R.string.error_sms_reach_limit),
        ERROR_USER_ACTION_RESTRICTED(R.string.feature_restricted);

        private final int errorMessageResId;

        ResultType(int errorMessageResId) {
            this.errorMessageResId = errorMessageResId;
        }

        public boolean success() {
            return this == SUCCESS;
        }

        public int getErrorMessageResId() {
            return errorMessageResId;
        }
    }

    public interface DoInBackgroundRunnable<T> extends BgTask.DoInBackgroundRunnable<T> {
    }

    public interface OnPostExecuteRunnable<T> extends BgTask.OnPostExecuteRunnable<T> {
    }

    private final FragmentManager fragmentManager;
    private final String progressDialogMessage;
    private final boolean progressDialogCancelable;
    private ProgressDialogFragment progressDialog;

    private SimpleAsyncTask(Builder<T> builder) {
        super(builder.doInBackgroundRunnable, builder.onPostExecuteRunnable);
        fragmentManager = builder.fragmentManager;
        progressDialogMessage = builder.progressDialogMessage;
        progressDialogCancelable = builder.progressDialogCancelable;
    }

    /** Started and neither finished nor cancelled. */
    public boolean isRunning() {
        return getStatus() == Status.RUNNING && !isCancelled();
    }

    @Override
    protected void onPreExecute() {
        if (fragmentManager != null && progressDialogMessage != null) {
            progressDialog = ProgressDialogFragment.newInstance(progressDialogMessage, progressDialogCancelable);
            progressDialog.task = this;
            progressDialog.show(fragmentManager, DIALOG_TAG);
        }
    }

    @Override
    protected void onPostExecute(T result) {
        dismissDialog();
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
        progressDialog = null;
    }

    public static class Builder<T> {
        private DoInBackgroundRunnable<T> doInBackgroundRunnable;
        private OnPostExecuteRunnable<T> onPostExecuteRunnable;
        private FragmentManager fragmentManager;
        private String progressDialogMessage;
        private boolean progressDialogCancelable = true;

        public Builder<T> setDoInBackgroundRunnable(DoInBackgroundRunnable<T> runnable) {
            doInBackgroundRunnable = runnable;
            return this;
        }

        public Builder<T> setOnPostExecuteRunnable(OnPostExecuteRunnable<T> runnable) {
            onPostExecuteRunnable = runnable;
            return this;
        }

        public Builder<T> setProgressDialogMessage(FragmentManager fragmentManager, String message) {
            this.fragmentManager = fragmentManager;
            this.progressDialogMessage = message;
            return this;
        }

        public Builder<T> setProgressDialogCancelable(boolean cancelable) {
            progressDialogCancelable = cancelable;
            return this;
        }

        public SimpleAsyncTask<T> build() {
            return new SimpleAsyncTask<>(this);
        }
    }

    /** The progress dialog; cancelling it cancels the task. */
    public static class ProgressDialogFragment extends DialogFragment {
        private SimpleAsyncTask<?> task;

        static ProgressDialogFragment newInstance(String message, boolean cancelable) {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getArguments().getString("message"));
            dialog.setIndeterminate(true);
            return dialog;
        }

        @Override
        public void onCancel(android.content.DialogInterface dialog) {
            super.onCancel(dialog);
            if (task != null) {
                task.cancel(true);
            }
        }
    }
}
