/*
 * Runs a find-device status query in the background and holds the user behind a non-cancelable
 * progress dialog until it answers. blockingForCheckFindDevice runs the completion runnable at
 * once when the feature is unsupported. Otherwise startCheckFindDeviceStatus submits the query,
 * and blockingWaitCheckFindDeviceResult wraps the returned Future in a task whose callback gets
 * the result. A null result or a FAILED state shows a dialog that retries or, in the setup guide,
 * finishes with RESULT_OK; SUCCESS goes to a subclass hook. The current task and future live in
 * fields, so each new check cancels the previous one and onDestroy cancels both.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import miuix.appcompat.app.AlertDialog;

import account.tasks.DeviceQueryResults;
import cloud.galrinex.FindDeviceDepend;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.utils.ActivityFinishUtil;
import com.xiaomi.passport.utils.ExecutorUtil;
import common.Logger;
import model.FindDeviceStatus;

public class FindDeviceStatusCheckActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "FindDeviceStatusCheckActivity";
    /**
     * The progress task now waiting on a query; replaced on every wait and cancelled on destroy.
     */
    private DeviceQueryResults mCheckFindDeviceStatusTask;
    /**
     * The latest submitted query; startCheckFindDeviceStatus cancels it with interruption before
     * submitting a new one.
     */
    protected Future<FindDeviceStatus> mCheckFindDeviceFuture;

    /**
     * checkFuture is normally the value just returned by startCheckFindDeviceStatus. onComplete is
     * not run here; it is only passed on to processCheckFindDeviceStatusSuccess, which decides
     * whether to call it.
     */
    protected void blockingWaitCheckFindDeviceResult(final Future<FindDeviceStatus> checkFuture,
                                                     final Runnable onComplete) {
        // Cancel any earlier progress task so that only one task is waiting on a query at a time.
        if (mCheckFindDeviceStatusTask != null) {
            mCheckFindDeviceStatusTask.cancel();
        }
        mCheckFindDeviceStatusTask = new DeviceQueryResults.RecommendTaskBuilder()
                .setProgressDialog(getSupportFragmentManager(), getString(StringIds.CHECKING_FIND_DEVICE))
                .setCancelable(false)
                .setSource(new FutureResultCallback(checkFuture))
                .setCallback(new DeviceQueryResults.RecommendCallback() {
                    public void handleResult(FindDeviceStatus result) {
                        // A result that arrives while the activity is finishing is dropped, so no
                        // dialog is shown on it.
                        if (isFinishing()) {
                            return;
                        }
                        processCheckFindDeviceResult(result, onComplete);
                    }

                    @Override
                    public void run(Object result) {
                        handleResult((FindDeviceStatus) result);
                    }
                })
                .build();
        mCheckFindDeviceStatusTask.executeOnExecutor(
                ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * Three cases: null shows a generic failure dialog with Retry, FAILED shows the result's own
     * title and message, and SUCCESS goes to the hook. Any other state throws
     * IllegalStateException.
     */
    private void processCheckFindDeviceResult(FindDeviceStatus result, final Runnable onComplete) {
        if (result == null) {
            showCheckFindDeviceStatusFailedDialog(getString(StringIds.FIND_DEVICE_CHECK_FAILED_TITLE),
                    getString(StringIds.FIND_DEVICE_CHECK_FAILED_MESSAGE), StringIds.RETRY,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry submits a fresh query, which cancels the old future, and waits
                            // on it again with the same onComplete.
                            blockingWaitCheckFindDeviceResult(startCheckFindDeviceStatus(),
                                    onComplete);
                        }
                    });
        } else {
            if (result.state == FindDeviceStatus.State.FAILED) {
                // Example: retryable true while mOnSetupGuide is true gives a Next button that
                // ends the activity with RESULT_OK. If either is false, the button is Retry and
                // starts a new check.
                final boolean setupGuide = result.retryable && mOnSetupGuide;
                showCheckFindDeviceStatusFailedDialog(result.errorTitle, result.errorMessage,
                        (setupGuide ? StringIds.NEXT : StringIds.RETRY),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (setupGuide) {
                                    setResult(RESULT_OK);
                                    ActivityFinishUtil.finishWithAnimation(FindDeviceStatusCheckActivity.this, true);
                                } else {
                                    blockingWaitCheckFindDeviceResult(startCheckFindDeviceStatus(),
                                            onComplete);
                                }
                            }
                        });
            } else if (result.state == FindDeviceStatus.State.SUCCESS) {
                processCheckFindDeviceStatusSuccess(result, onComplete);
            } else {
                throw new IllegalStateException("Normally not reachable. ");
            }
        }
    }

    /**
     * The base version does nothing, so onComplete never runs unless a subclass overrides this and
     * calls it.
     */
    protected void processCheckFindDeviceStatusSuccess(FindDeviceStatus result, final Runnable onComplete) {
        // Hook for subclasses
    }

    /**
     * Both the Cancel button and cancelling the dialog call startCheckFindDeviceStatus. That
     * submits a new query, but no progress task waits on it; only mCheckFindDeviceFuture keeps it.
     */
    private void showCheckFindDeviceStatusFailedDialog(String title, String message, int positiveResId,
                                                       DialogInterface.OnClickListener onPositiveClickListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveResId, onPositiveClickListener)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCheckFindDeviceStatus();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        startCheckFindDeviceStatus();
                    }
                })
                .create()
                .show();
    }

    /**
     * cancel(true) interrupts a query that is still running. The callable gets the application
     * context, so the queued work keeps no reference to this activity.
     */
    protected Future<FindDeviceStatus> startCheckFindDeviceStatus() {
        if (mCheckFindDeviceFuture != null) {
            mCheckFindDeviceFuture.cancel(true);
        }
        mCheckFindDeviceFuture = ExecutorUtil.getExecutor().submit(new StatusCheckCallable(getApplicationContext()));
        return mCheckFindDeviceFuture;
    }

    public void blockingForCheckFindDevice(Runnable mFindDeviceCheckFinishedRunnable) {
        // When the feature is unsupported, the runnable runs on the calling thread and no query or
        // dialog is started.
        if (!FindDeviceDepend.isFindDeviceSupported()) {
            mFindDeviceCheckFinishedRunnable.run();
            return;
        }
        Future<FindDeviceStatus> checkFuture = startCheckFindDeviceStatus();
        blockingWaitCheckFindDeviceResult(checkFuture, mFindDeviceCheckFinishedRunnable);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the future here makes a pending get() in FutureResultCallback throw
        // CancellationException, which it logs before returning null.
        if (mCheckFindDeviceStatusTask != null) {
            mCheckFindDeviceStatusTask.cancel();
            mCheckFindDeviceStatusTask = null;
        }
        if (mCheckFindDeviceFuture != null) {
            mCheckFindDeviceFuture.cancel(true);
            mCheckFindDeviceFuture = null;
        }
        super.onDestroy();
    }

    /**
     * Turns a Future into the task's result source by blocking on get(). Each of the three caught
     * exceptions is logged and gives null, which processCheckFindDeviceResult treats as a failed
     * check.
     */
    private static class FutureResultCallback implements DeviceQueryResults.RecommendSource {

        private final Future future;

        public FutureResultCallback(Future checkFuture) {
            future = checkFuture;
        }

        @Override
        public FindDeviceStatus run() {
            try {
                return (FindDeviceStatus) future.get();
            } catch (InterruptedException e) {
                Logger.error(TAG, "check find device status", e);
            } catch (ExecutionException e) {
                Logger.error(TAG, "check find device status", e);
            } catch (CancellationException e) {
                Logger.error(TAG, "activity has finished", e);
            }
            return null;
        }
    }

    /**
     * Runs the status query on the executor thread by passing its stored context to
     * FindDeviceDepend.queryFindDeviceStatus.
     */
    private static final class StatusCheckCallable implements Callable {

        private final Context context;

        private StatusCheckCallable(Context context) {
            this.context = context;
        }

        @Override
        public FindDeviceStatus call() {
            return FindDeviceDepend.queryFindDeviceStatus(context);
        }
    }
}
