package register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import miuix.appcompat.app.AlertDialog;

/**
 * Runs one registration step (send a code, read the SIM's activation info...) off the main thread
 * and answers on it by the step's result code: 0 runs the success callback, 7 asks for a security
 * check, 13 shows the server's own error, any other code shows its message.
 */
public class RegByEmailTask extends AsyncTask<Void, Void, RegByEmailTask.RegByEmailTaskResult> {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NETWORK_ERROR = 1;
    public static final int RESULT_SERVER_ERROR = 2;
    public static final int RESULT_SIM_INFO_UNREADABLE = 3;
    public static final int RESULT_INVALID_TICKET = 5;
    public static final int RESULT_REACH_LIMIT = 6;
    public static final int RESULT_NEED_CAPTCHA = 7;
    public static final int RESULT_INVALID_PARAM = 9;
    public static final int RESULT_ACCESS_DENIED = 11;
    public static final int RESULT_AUTH_FAIL = 12;
    public static final int RESULT_PASS_THROUGH_ERROR = 13;

    public interface RegByEmailAction {
        RegByEmailTaskResult run();
    }

    public interface ErrorCallback {
        void run(String errorMessage);
    }

    /** Gets what the security check needs (the captcha type) when the server asks for one. */
    public interface RegByEmailSuccessCallback {
        void run(String sessionKey);
    }

    public static class RegByEmailTaskResult {
        final int code;
        final PassThroughErrorInfo errorInfo;
        final String captchaType;

        public RegByEmailTaskResult(int code, PassThroughErrorInfo errorInfo) {
            this(code, errorInfo, null);
        }

        public RegByEmailTaskResult(int code, PassThroughErrorInfo errorInfo, String captchaType) {
            this.code = code;
            this.errorInfo = errorInfo;
            this.captchaType = captchaType;
        }
    }

    private final Activity mActivity;
    private final String mProgressMessage;
    private final RegByEmailAction mAction;
    private final Runnable mSuccessRunnable;
    private final ErrorCallback mErrorCallback;
    private final RegByEmailSuccessCallback mSecurityVerifyCallback;
    private ProgressDialog mProgressDialog;

    protected RegByEmailTask(RegByEmailTaskBuilder builder) {
        mActivity = builder.activity;
        mProgressMessage = builder.progressMessage;
        mAction = builder.action;
        mSuccessRunnable = builder.successRunnable;
        mErrorCallback = builder.errorCallback;
        mSecurityVerifyCallback = builder.securityVerifyCallback;
    }

    @Override
    protected void onPreExecute() {
        if (mProgressMessage != null && !mActivity.isFinishing()) {
            mProgressDialog = ProgressDialog.show(mActivity, null, mProgressMessage, true, false);
        }
    }

    @Override
    protected RegByEmailTaskResult doInBackground(Void... voids) {
        return mAction.run();
    }

    @Override
    protected void onCancelled(RegByEmailTaskResult result) {
        dismissProgress();
    }

    @Override
    protected void onPostExecute(RegByEmailTaskResult result) {
        dismissProgress();
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        int code = result == null ? -1 : result.code;
        if (code == RESULT_OK) {
            if (mSuccessRunnable != null) {
                mSuccessRunnable.run();
            }
        } else if (code == RESULT_NEED_CAPTCHA && mSecurityVerifyCallback != null) {
            mSecurityVerifyCallback.run(result.captchaType);
        } else if (code == RESULT_PASS_THROUGH_ERROR && result.errorInfo != null) {
            PassThroughErrorHandler.handle(mActivity, result.errorInfo);
        } else {
            String message = mActivity.getString(messageOf(code));
            if (mErrorCallback != null) {
                mErrorCallback.run(message);
            } else {
                new AlertDialog.Builder(mActivity).setTitle(R.string.passport_reg_failed).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).create().show();
            }
        }
    }

    static int messageOf(int code) {
        switch (code) {
            case RESULT_NETWORK_ERROR:
                return R.string.error_network;
            case RESULT_SERVER_ERROR:
                return R.string.error_server;
            case RESULT_SIM_INFO_UNREADABLE:
                return R.string.unactivated_sim_text;
            case RESULT_INVALID_TICKET:
                return R.string.error_ticket_invalid;
            case RESULT_REACH_LIMIT:
                return R.string.error_sms_reach_limit;
            case RESULT_INVALID_PARAM:
                return R.string.error_phone_num_invalid;
            case RESULT_ACCESS_DENIED:
                return R.string.error_access_denied;
            case RESULT_AUTH_FAIL:
                return R.string.error_auth_fail;
            default:
                return R.string.error_unknown;
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing() && !mActivity.isDestroyed()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    public static class RegByEmailTaskBuilder {
        final Activity activity;
        String progressMessage;
        RegByEmailAction action;
        Runnable successRunnable;
        ErrorCallback errorCallback;
        RegByEmailSuccessCallback securityVerifyCallback;

        public RegByEmailTaskBuilder(Activity activity) {
            this.activity = activity;
        }

        public RegByEmailTaskBuilder setProgressMessage(String progressMessage) {
            this.progressMessage = progressMessage;
            return this;
        }

        public RegByEmailTaskBuilder setAction(RegByEmailAction action) {
            this.action = action;
            return this;
        }

        public RegByEmailTaskBuilder setSuccessRunnable(Runnable successRunnable) {
            this.successRunnable = successRunnable;
            return this;
        }

        public RegByEmailTaskBuilder setSuccessCallback(Runnable successRunnable) {
            return setSuccessRunnable(successRunnable);
        }

        public RegByEmailTaskBuilder setErrorCallback(ErrorCallback errorCallback) {
            this.errorCallback = errorCallback;
            return this;
        }

        public RegByEmailTaskBuilder setSecurityVerifyCallback(RegByEmailSuccessCallback callback) {
            this.securityVerifyCallback = callback;
            return this;
        }

        public RegByEmailTask build() {
            return new RegByEmailTask(this);
        }
    }
}
