package account.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.account.data.AsyncTaskResult;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;
import java.util.Map;

import common.Logger;
import u6.IdentityAuthType;

/**
 * Asks the server whether the stored identity token still proves who the user is for one
 * sensitive action. The answer is success, a page where the user must confirm their identity
 * first, or a failure.
 */
public class IdentityAuthTask extends AsyncTask<Void, Void, IdentityAuthTask.Result> {
    private static final String TAG = "IdentityAuthTask";

    public interface IdentityAuthCallback {
        /** {@code errorCode} is the string resource that tells the user what went wrong. */
        void onFailed(int errorCode);

        void onSuccess();

        void onPassThroughError(PassThroughErrorInfo passThroughErrorInfo);

        /** The user must confirm their identity on the page at {@code url}. */
        void onNotificationRequired(String url);
    }

    static final class Result {
        final int code;
        final String notificationUrl;
        final PassThroughErrorInfo passThroughErrorInfo;

        Result(int code, String notificationUrl, PassThroughErrorInfo passThroughErrorInfo) {
            this.code = code;
            this.notificationUrl = notificationUrl;
            this.passThroughErrorInfo = passThroughErrorInfo;
        }
    }

    private final Context context;
    private final String authToken;
    private final IdentityAuthType authType;
    private final Map<String, String> params;
    private IdentityAuthCallback callback;

    public IdentityAuthTask(Context context, String authToken, IdentityAuthType authType, IdentityAuthCallback callback) {
        this(context, authToken, authType, null, callback);
    }

    public IdentityAuthTask(Context context, String authToken, IdentityAuthType authType, Map<String, String> params,
                            IdentityAuthCallback callback) {
        this.context = context.getApplicationContext();
        this.authToken = authToken;
        this.authType = authType;
        this.params = params;
        this.callback = callback;
    }

    /** Cancels the request; the callback hears nothing after this. */
    public void cancelTask() {
        callback = null;
        cancel(true);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        XMPassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        if (passportInfo == null) {
            return new Result(1, null, null);
        }
        // One retry with a fresh service token when the server refused the stored one.
        for (int i = 0; i < 2; i++) {
            try {
                String url = XMPassport.getIdentityAuthUrl(passportInfo, authType.name(), authToken, params);
                return new Result(0, url, null);
            } catch (AuthenticationFailureException e) {
                Logger.warn(TAG, "auth failure, refresh service token");
                passportInfo.refreshAuthToken(context);
            } catch (IOException e) {
                return new Result(2, null, null);
            } catch (AccessDeniedException e) {
                return new Result(4, null, null);
            } catch (InvalidResponseException e) {
                return new Result(3, null, e.getPassThroughErrorInfo());
            } catch (CipherException e) {
                return new Result(3, null, null);
            }
        }
        return new Result(1, null, null);
    }

    @Override
    protected void onPostExecute(Result result) {
        IdentityAuthCallback target = callback;
        if (target == null) {
            return;
        }
        if (result.passThroughErrorInfo != null) {
            target.onPassThroughError(result.passThroughErrorInfo);
        } else if (result.code != 0) {
            target.onFailed(new AsyncTaskResult(result.code).getExceptionReason());
        } else if (result.notificationUrl != null) {
            target.onNotificationRequired(result.notificationUrl);
        } else {
            target.onSuccess();
        }
    }
}
