/*
 * Shows a non-cancelable dialog that fetches a login QR code, displays it and waits for it to be
 * scanned, then reports the outcome through LoginCallback. When the inner view is attached, it
 * runs QrFetcher on an AccountInfoTask, shows the decoded image, and then runs LoginWaiter on a
 * second task. Success calls the caller's callback and dismisses the dialog. Errors show a retry
 * link that fetches a new code. Detaching cancels both tasks and clears the keep-screen-on flag,
 * and saveState and restoreState carry only whether the dialog was showing.
 */
package com.xiaomi.account.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.utils.EventStatHelper;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import e7.HttpRequest;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import common.Logger;
import account.cloud.ImageUtils;
import task.AccountInfoTask;
import u6.QrInfo;
import account.risk.LinkTextHelper;
import metrics.stats.StatTracker;

import java.io.IOException;
import java.net.SocketTimeoutException;

import miuix.appcompat.app.AlertDialog;

public class QRCodeLoginDialog {
    private final AlertDialog dialog;

    /**
     * The one-element array lets internalCallback dismiss a dialog that is built only afterwards;
     * onLoginSuccess runs only after a login task completes, by which time the holder is filled.
     * The caller's callback may be null, and each forward is guarded.
     */
    public static QRCodeLoginDialog create2(final Activity context, final LoginCallback callback) {
        final AlertDialog[] dialogHolder = new AlertDialog[1];
        final LoginCallback internalCallback = new LoginCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                if (callback != null) {
                    callback.onLoginSuccess(accountInfo);
                }
                dialogHolder[0].dismiss();
            }
        };
        final QRCodeLoginView loginView = new QRCodeLoginView(context);
        loginView.setCallback(internalCallback);
        final AlertDialog dialog = dialogHolder[0] = new AlertDialog.Builder(context)
                .setTitle(StringIds.qr_code_login_title)
                .setView(loginView)                
                .setCancelable(false)
                .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button records a click and a request with result 0 and the
                        // time elapsed since the view was attached, then reports onCancel.
                        // setCancelable(false) means back presses and outside touches do not
                        // cancel the dialog.
                        StatTracker.getInstance().record("click",
                                "593.29.1.1.24420");
                        StatTracker.getInstance().record("request",
                                "593.0.0.0.24421",
                                "result",
                                0,
                                "category", "二维码",
                                "timecost", SystemClock.elapsedRealtime() - loginView.startTime
                        );
                        if (internalCallback != null) {
                            internalCallback.onCancel();
                        }
                    }
                }).create();

        return new QRCodeLoginDialog(dialog);
    }

    private QRCodeLoginDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void dismiss2() {
        dialog.dismiss();
    }

    /**
     * Shows the dialog again when the bundle written by saveState recorded it as showing; a null
     * bundle or a false flag leaves it hidden. Showing attaches the view again, which fetches a
     * new code.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean isShowing = savedInstanceState.getBoolean("qrcode_login_dialog_showing");
            if (isShowing) {
                dialog.show();
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("qrcode_login_dialog_showing", dialog.isShowing());
    }

    public void show() {
        dialog.show();
    }

    /**
     * Content view with four visual states: loading, error, expired, and the QR image with its
     * message. qrFetchTask and loginTask each hold at most one task, and starting a new one
     * cancels the previous one.
     */
    private static class QRCodeLoginView extends ScrollView {
        private ImageView qrImageView;
        private TextView messageView;
        private View loadingView;
        private View errorView;
        private View expiredView;
        private AccountInfoTask qrFetchTask;
        private AccountInfoTask loginTask;
        private LoginCallback callback;
        /**
         * elapsedRealtime taken at attach time, used for the timecost reported on login success
         * and on cancel.
         */
        private long startTime;

        public QRCodeLoginView(Context context) {
            super(context);
            initViews(context);
        }

        public QRCodeLoginView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public QRCodeLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initViews(context);
        }

        /**
         * Both retry links, on the load-error view and on the expired view, call fetchQrCode, so
         * either one restarts from loading with a fresh code.
         */
        private void initViews(Context context) {
            inflate(context, LayoutRes.qr_code_login_view, this);
            loadingView = findViewById(IdRes.qr_code_loading);
            errorView = findViewById(IdRes.qr_code_error);
            expiredView = findViewById(IdRes.qr_code_expired);
            qrImageView = findViewById(IdRes.qr_code_image);
            messageView = findViewById(IdRes.qr_code_message);
            final TextView reloadErrorView = findViewById(IdRes.qr_code_error_reload);
            LinkTextHelper.setLinkedTextRes(reloadErrorView, StringIds.qr_code_load_failed_retry, new LinkTextHelper.LinkClickListener() {
                @Override
                public void onLinkClick(TextView view, String link) {
                    fetchQrCode();
                }
            });
            final TextView reloadExpiredView = findViewById(IdRes.qr_code_expired_reload);
            LinkTextHelper.setLinkedTextRes(reloadExpiredView, StringIds.qr_code_expired_refresh, new LinkTextHelper.LinkClickListener() {
                @Override
                public void onLinkClick(TextView view, String link) {
                    fetchQrCode();
                }
            });
        }

        /**
         * Shows loading, cancels any earlier fetch and starts a task whose source is QrFetcher.
         * The success path receives QrFetcher's Pair as an Object and casts it back, records
         * result 1 and shows the code. The error path records result 0 and shows the error view.
         */
        private void fetchQrCode() {
            showLoading();
            if (qrFetchTask != null) {
                qrFetchTask.cancel();
            }
            qrFetchTask = new AccountInfoTask(new QRCodeLoginDialog.QrFetcher(), new AccountInfoTask.AccountInfoCallback() {
                public void onFetched(Pair<QrInfo, Bitmap> qrCode) {
                    Logger.debug("QRCodeLogin", "get qr code success");
                    StatTracker.getInstance().record("request",
                            "593.29.1.1.24415",
                            "result",
                            1);
                    showQrCode(qrCode.first, qrCode.second);
                }

                @Override
                public void run(Object result) {
                    onFetched((Pair<QrInfo, Bitmap>) result);
                }
            }, new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable throwable) {
                    Logger.error("QRCodeLogin", "get qr code failed", throwable);
                    StatTracker.getInstance().record("request",
                            "593.29.1.1.24415",
                            "result",
                            0);
                    showError();
                }
            });
            qrFetchTask.start();
        }

        private void showExpired() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            expiredView.setVisibility(View.VISIBLE);
        }

        /**
         * The error and loading states clear the image, but showExpired does not, so an expired
         * code stays in place behind the expired view.
         */
        private void showError() {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            expiredView.setVisibility(View.GONE);
            qrImageView.setImageBitmap(null);
        }

        private void showQrCode(QrInfo qrInfo, Bitmap bitmap) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            expiredView.setVisibility(View.GONE);
            // Uses the server's tip when it is non-empty, otherwise the default login tip string.
            String message = qrInfo != null && !TextUtils.isEmpty(qrInfo.tip) ? qrInfo.tip : messageView.getContext().getString(StringIds.qr_code_login_tip);
            messageView.setText(message);
            startLoginWait(qrInfo, bitmap);
        }

        private void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            expiredView.setVisibility(View.GONE);
            qrImageView.setImageBitmap(null);
        }

        /**
         * Starts waiting for the scan before the image is set, replacing any earlier wait. Every
         * error ends in the expired view. SocketTimeoutException and AccessDeniedException only
         * add a categorized stat, and the timeout case also records an extra event.
         */
        private void startLoginWait(QrInfo qrInfo, Bitmap bitmap) {
            if (loginTask != null) {
                loginTask.cancel();
            }
            StatTracker.getInstance().record("expose",
                    "593.29.1.1.24416");
            loginTask = new AccountInfoTask(new QRCodeLoginDialog.LoginWaiter(qrInfo), new AccountInfoTask.AccountInfoCallback() {
                public void onLoginComplete(AccountInfo accountInfo) {
                    Logger.debug("QRCodeLogin", "qr code login success");
                    StatTracker.getInstance().record("request",
                            "593.0.0.0.24421",
                            "result",
                            1,
                            "category", "二维码",
                            "timecost", SystemClock.elapsedRealtime() - startTime
                    );
                    if (callback != null) {
                        callback.onLoginSuccess(accountInfo);
                    }
                }

                @Override
                public void run(Object result) {
                    onLoginComplete((AccountInfo) result);
                }
            }, new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable throwable) {
                    Logger.error("QRCodeLogin", "waiting qr code login failed", throwable);
                    if (throwable instanceof SocketTimeoutException) {
                        StatTracker.getInstance().record("expose",
                                "593.29.1.1.24422",
                                "category", "超时"
                        );
                        EventStatHelper.recordEvent(923575002);
                    } else if (throwable instanceof AccessDeniedException) {
                        StatTracker.getInstance().record("expose",
                                "593.29.1.1.24422",
                                "category", "扫码取消"
                        );
                    }
                    showExpired();
                }
            });
            loginTask.start();

            qrImageView.setVisibility(View.VISIBLE);
            // The image view gets the bitmap returned by ImageUtils.process; the bitmap decoded by
            // QrFetcher is then recycled unless it already has been.
            Bitmap qrCode = ImageUtils.process(bitmap, 0, 0, Color.WHITE);
            qrImageView.setImageBitmap(qrCode);
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        public void setCallback(LoginCallback callback) {
            this.callback = callback;
        }

        /**
         * Keeps the screen on while the view is attached to an Activity window, fetches the first
         * code and sets startTime for the timecost stats.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            fetchQrCode();
            startTime = SystemClock.elapsedRealtime();
        }

        /**
         * Cancels and drops both tasks so that a later attach starts fresh, and clears the flag
         * set in onAttachedToWindow.
         */
        @Override
        protected void onDetachedFromWindow() {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (qrFetchTask != null) {
                qrFetchTask.cancel();
                qrFetchTask = null;
            }
            if (loginTask != null) {
                loginTask.cancel();
                loginTask = null;
            }
            super.onDetachedFromWindow();
        }
    }

    public interface LoginCallback {
        void onCancel();
        void onLoginSuccess(AccountInfo accountInfo);
    }

    /**
     * Requests the QR info, downloads the image at qrInfo.url and decodes it. A stream that does
     * not decode to a bitmap becomes an IOException, which the error path turns into the retry
     * view. The response is closed in finally whether decoding succeeds or throws.
     */
    private static class QrFetcher implements AccountInfoTask.AccountInfoSource {
        @Override
        public Pair<QrInfo, Bitmap> run() throws InvalidResponseException, IOException {
            QrInfo qrInfo = AccountApi.requestQrCode("passportapi", null, null, null, 400);
            HttpRequest.Response response = null;
            try {
                response = HttpRequest.open(qrInfo.url, null, null);
                Bitmap bitmap = BitmapFactory.decodeStream(response.openStream());
                if (bitmap == null) {
                    throw new IOException("failed to decode qr code image");
                }
                return new Pair<>(qrInfo, bitmap);
            } finally {
                if (response != null) {
                    response.close();
                }
            }
        }
    }

    /**
     * Task source whose result is the AccountInfo that AccountApi.waitQrCodeLogin returns for the
     * code being shown; startLoginWait casts it back in its success callback.
     */
    private static class LoginWaiter implements AccountInfoTask.AccountInfoSource {
        public final QrInfo qrInfo;

        private LoginWaiter(QrInfo qrInfo) {
            this.qrInfo = qrInfo;
        }

        @Override
        public AccountInfo run() throws InvalidResponseException {
            Logger.debug("QRCodeLogin", "start wait qr code login");
            return AccountApi.waitQrCodeLogin(qrInfo);
        }
    }
}
