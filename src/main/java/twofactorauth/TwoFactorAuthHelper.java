package twofactorauth;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.utils.ExecutorUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Future;

import account.cloud.AppContextHolder;
import account.error.ServerResponseException;
import account.error.ValidationException;
import common.Logger;

/**
 * Turns the signed-in account's two-step verification on and off. One request runs at a time;
 * its outcome comes to the callback on the main thread unless {@link #cancel()} came first.
 */
public final class TwoFactorAuthHelper {
    private static final String TAG = "TwoFactorAuthHelper";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Future<?> pending;

    public interface TwoFactorAuthCallback {
        /** {@code status} true when the switch was done; false when opening needs the master key. */
        void onResult(boolean status);

        /**
         * A {@link ValidationException} lists the setup types the account still lacks; a
         * {@link ServerResponseException} names the identity page. {@code isWebAuth} is true for a
         * close request.
         */
        void onError(Throwable error, boolean isWebAuth);
    }

    private TwoFactorAuthHelper() {
    }

    public static void open(String masterKey, TwoFactorAuthCallback callback, String authST) {
        request(true, masterKey, callback, authST);
    }

    public static void close(TwoFactorAuthCallback callback, String authST) {
        request(false, null, callback, authST);
    }

    /** Drops the request in flight, if any; its callback is not called. */
    public static synchronized void cancel() {
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    private static synchronized void request(final boolean open, final String masterKey,
                                             final TwoFactorAuthCallback callback, final String authST) {
        cancel();
        final Future<?>[] self = new Future<?>[1];
        self[0] = ExecutorUtil.getExecutor().submit(() -> {
            boolean status = false;
            Throwable error = null;
            try {
                status = run(open, masterKey, authST);
            } catch (Exception e) {
                Logger.warn(TAG, "two factor auth " + (open ? "open" : "close") + " failed", e);
                error = e;
            }
            final boolean result = status;
            final Throwable failure = error;
            MAIN.post(() -> {
                synchronized (TwoFactorAuthHelper.class) {
                    if (pending != self[0] || self[0].isCancelled()) {
                        return;
                    }
                    pending = null;
                }
                if (failure != null) {
                    callback.onError(failure, !open);
                } else {
                    callback.onResult(result);
                }
            });
        });
        pending = self[0];
    }

    private static boolean run(boolean open, String masterKey, String authST) throws Exception {
        Context context = AppContextHolder.getApplication();
        XMPassportInfo passportInfo = XMPassportInfo.build(context, "passportapi");
        if (passportInfo == null) {
            throw new IllegalStateException("no signed-in account");
        }
        JSONObject answer = XMPassport.setTwoFactorAuth(passportInfo, open, masterKey, authST);
        JSONObject data = answer.optJSONObject("data");
        switch (answer.optInt("code", -1)) {
            case XMPassport.CODE_TWO_FACTOR_SETUP_REQUIRED: {
                JSONArray required = data == null ? null : data.optJSONArray("required");
                String[] types = new String[required == null ? 0 : required.length()];
                for (int i = 0; i < types.length; i++) {
                    types[i] = required.optString(i);
                }
                throw new ValidationException(types);
            }
            case XMPassport.CODE_IDENTITY_REQUIRED:
                // The exception's description carries the identity page's address.
                throw new ServerResponseException(String.valueOf(XMPassport.CODE_IDENTITY_REQUIRED),
                        data == null ? null : data.optString("notificationUrl", null));
            case 0:
                break;
            default:
                throw new IllegalStateException("two factor auth answer: " + answer);
        }
        boolean status = data != null && data.optBoolean("status");
        if (status) {
            AccountManagerHelper helper = AccountManagerHelper.get(context);
            Account account = helper.getXiaomiAccount();
            if (account != null) {
                helper.setUserData(account, "acc_two_factor_auth_status", open ? "1" : "0");
            }
        }
        return status;
    }
}
