package account.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.ServerError;

/**
 * A background query built by RecommendTaskBuilder: its source runs on the executor it is started on,
 * its callback gets the result on the main thread, with an optional progress dialog in between.
 * QueryStatus tells how a server query ended and which message goes with it.
 */
public class DeviceQueryResults<T> extends AsyncTask<Object, Void, T> {
    private static final String DIALOG_TAG = "DeviceQueryResultsProgress";

    public enum QueryStatus {
        SUCCESS(R.string.success),
        ERROR_UNKNOWN(R.string.error_unknown),
        ERROR_NETWORK(R.string.error_network),
        ERROR_SERVER(R.string.error_server),
        ERROR_AUTH_FAIL(R.string.error_auth_fail),
        ERROR_ACCESS_DENIED(R.string.error_access_denied),
        ERROR_EMPTY_DEVICE_LIST(R.string.error_server),
        ERROR_EMPTY_DEVICE_INFO(R.string.error_server);

        private final int messageResId;
        private ServerError serverError;

        QueryStatus(int messageResId) {
            this.messageResId = messageResId;
        }

        public boolean isSuccess() {
            return this == SUCCESS;
        }

        public int getMessageResId() {
            return messageResId;
        }

        /** The server's own error for the last query that ended in this status, if it sent one. */
        public ServerError getServerError() {
            return serverError;
        }

        public void setServerError(ServerError serverError) {
            this.serverError = serverError;
        }
    }

    public interface RecommendSource<T> {
        T run();
    }

    public interface RecommendCallback<T> {
        void run(T result);
    }

    private final RecommendSource<T> source;
    private final RecommendCallback<T> callback;
    private final FragmentManager fragmentManager;
    private final String progressMessage;
    private final boolean cancelable;
    private ProgressDialogFragment progressDialog;

    private DeviceQueryResults(RecommendTaskBuilder<T> builder) {
        source = builder.source;
        callback = builder.callback;
        fragmentManager = builder.fragmentManager;
        progressMessage = builder.progressMessage;
        cancelable = builder.cancelable;
    }

    public void cancel() {
        cancel(true);
    }

    /** True from the start of the query until its result is handed on. */
    public boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    @Override
    protected void onPreExecute() {
        if (fragmentManager != null && progressMessage != null && !fragmentManager.isStateSaved()) {
            progressDialog = ProgressDialogFragment.newInstance(progressMessage, cancelable);
            progressDialog.task = this;
            progressDialog.show(fragmentManager, DIALOG_TAG);
        }
    }

    @Override
    protected T doInBackground(Object... params) {
        return source == null ? null : source.run();
    }

    @Override
    protected void onPostExecute(T result) {
        dismissDialog();
        if (callback != null) {
            callback.run(result);
        }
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

    public static class RecommendTaskBuilder<T> {
        private RecommendSource<T> source;
        private RecommendCallback<T> callback;
        private FragmentManager fragmentManager;
        private String progressMessage;
        private boolean cancelable = true;

        public RecommendTaskBuilder<T> setSource(RecommendSource<T> source) {
            this.source = source;
            return this;
        }

        public RecommendTaskBuilder<T> setCallback(RecommendCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public RecommendTaskBuilder<T> setProgressDialog(FragmentManager fragmentManager, String message) {
            this.fragmentManager = fragmentManager;
            this.progressMessage = message;
            return this;
        }

        public RecommendTaskBuilder<T> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DeviceQueryResults<T> build() {
            return new DeviceQueryResults<>(this);
        }
    }

    /** The progress dialog; cancelling it cancels the query. */
    public static class ProgressDialogFragment extends DialogFragment {
        private DeviceQueryResults<?> task;

        static ProgressDialogFragment newInstance(String message, boolean cancelable) {
            ProgressDialogFragment fragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putString("message", message);
            fragment.setArguments(args);
            fragment.setCancelable(cancelable);
            fragment.setRetainInstance(true);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(requireActivity());
            dialog.setMessage(requireArguments().getString("message"));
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
