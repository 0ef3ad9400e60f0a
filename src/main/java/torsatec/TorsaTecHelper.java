/*
 * Drives SMS-uplink verification from a fragment: find a gateway number, optionally confirm with
 * the user, send an SMS carrying a freshly generated ticket, then verify that ticket with the
 * server. Each network or SMS step runs as a CheckSnsLoginTask on the shared executor, and its
 * completion callback updates the progress dialogs and reports through the UplinkCallback given to
 * setCallback. The chain runs fetchGateways, showConfirmDialog, dispatchUplink, sendSms and
 * verifyCode, and sendSms starts verifyCode itself on a non-empty ticket. All tasks share the
 * pendingTask field, so only the latest one can be cancelled.
 */
package torsatec;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import account.cloud.BuildInfo;
import account.cloud.SimStateHelper;
import account.cloud.ToastUtils;
import account.error.RequestException;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.ui.TorsaTecConfirmActivity;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.utils.ExecutorUtil;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import sim.SimCardUtils;

import sms.SmsSendException;
import sms.SmsSender;
import sms.SmsUplinkScene;
import sms.UplinkTicketHelper;

import uplink.GatewayInfo;
import uplink.VerifyResult;

import common.Logger;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import miuix.appcompat.app.AlertDialog;

public class TorsaTecHelper {
    private AlertDialog alertDialog;
    /**
     * Gateway number from the latest showConfirmDialog call, read by the reused dialog's confirm
     * button.
     */
    private String confirmNumber;
    private FragmentActivity activity;
    private UplinkCallback callback;
    /**
     * Overwritten by each fetch, send and verify, so cancelRequest reaches only the most recent
     * task.
     */
    private CheckSnsLoginTask pendingTask;
    /**
     * Created on the first show and reused; sendSms's completion dismisses it.
     */
    private SimpleDialogFragment sendingProgressDialog;
    private SimpleDialogFragment verifyProgressDialog;
    private UplinkTicketHelper requester;
    private String userId;
    private String sid;
    private String region;
    /**
     * The ticket and challenge are read only by verifyCode's request.
     */
    private String ticket;
    private String challenge;
    private BaseFragment fragment;
    private Context context;

    public TorsaTecHelper(FragmentActivity activity, BaseFragment fragment, final String userId, final String sid, final String region, final String ticket, final String challenge) {
        // String resources are read from the application context, while dialogs and activity
        // starts go through the activity and fragment.
        this.context = XiaomiAccountApp.getApp();
        this.requester = new UplinkTicketHelper();
        this.activity = activity;
        this.fragment = fragment;
        this.userId = userId;
        this.sid = sid;
        this.region = region;
        this.ticket = ticket;
        this.challenge = challenge;
    }

    /**
     * The result comes back to the fragment's onActivityResult under SMS_UPLINK_REQUEST_CODE, not
     * to this helper.
     */
    private void startSmsConfirm(final String gatewayNumber) {
        Intent intent = new Intent();
        intent.setClass(this.activity, TorsaTecConfirmActivity.class);
        intent.putExtra("gateway_number", gatewayNumber);
        this.fragment.startActivityForResult(intent, TorsaTecConfirmActivity.SMS_UPLINK_REQUEST_CODE);
    }

    /**
     * International builds and devices with more than one SIM go through the confirm screen; only
     * a single-SIM, non-international build sends directly.
     */
    private void dispatchUplink(final String gatewayNumber) {
        if (BuildInfo.isInternationalBuild) {
            startSmsConfirm(gatewayNumber);
        } else if (this.isMultiSim()) {
            startSmsConfirm(gatewayNumber);
        } else {
            this.sendSms(gatewayNumber);
        }
    }

    private void notifyGateway(final GatewayInfo gatewayInfo) {
        // With no callback set, the result is dropped.
        if (this.callback != null) {
            if (gatewayInfo != null) {
                this.callback.onGatewayFound(gatewayInfo.number);
            } else {
                this.callback.onNoGateway();
            }
        }
    }

    /**
     * Success needs a pair, a non-null first element and a non-empty token; anything else is an
     * error. A null pair, which verifyCode returns for the failures it swallows, gives
     * onVerifyError(null), while an InvalidResponseException pair carries its pass-through info.
     */
    private void notifyVerifyResult(final android.util.Pair pair) {
        if (this.callback != null) {
            if (pair != null && pair.first != null && !TextUtils.isEmpty(((VerifyResult) pair.first).token)) {
                this.callback.onVerifySuccess(((VerifyResult) pair.first).token);
            } else {
                this.callback.onVerifyError(pair != null ? (PassThroughErrorInfo) pair.second : null);
            }
        }
    }

    private boolean isActivityGone() {
        // Used before showing dialogs and before acting on results.
        return this.activity == null || this.activity.isFinishing();
    }

    private void showSendingProgress() {
        if (this.isActivityGone()) {
            return;
        }
        // Built on first use and reused by later sends.
        if (this.sendingProgressDialog == null) {
            this.sendingProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(this.context.getString(StringIds.smsSendingProgress)).setCancelable(false).create();
        }
        this.sendingProgressDialog.showAllowingStateLoss(this.activity.getSupportFragmentManager(), "SmsSendingProgress");
    }

    private void showVerifyProgress() {
        if (this.isActivityGone()) {
            return;
        }
        if (this.verifyProgressDialog == null) {
            this.verifyProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(this.context.getString(StringIds.torsaTecVerifying)).setCancelable(false).create();
        }
        this.verifyProgressDialog.showAllowingStateLoss(this.activity.getSupportFragmentManager(), "TorsaTecVerifyProgress");
    }

    /**
     * When silent is true the task runs with no completion callback, so its result never reaches the
     * UplinkCallback.
     */
    public void fetchGateways(final boolean silent) {
        // Attached only when silent is false; it turns the task's result or failure into
        // onGatewayFound or onNoGateway.
        CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            public void call(final CheckSnsLoginTask checkSnsLoginTask) {
                try {
                    TorsaTecHelper.this.notifyGateway((GatewayInfo) checkSnsLoginTask.get());
                } catch (InterruptedException | ExecutionException e) {
                    // A failed get is logged and reported as no gateway, the same as a null result
                    // from the query.
                    Logger.log("UplinkHelper", "get gateways failed :", e);
                    TorsaTecHelper.this.notifyGateway((GatewayInfo) null);
                }
            }
        };
        this.pendingTask = new CheckSnsLoginTask(new Callable<GatewayInfo>() {
            public GatewayInfo call() {
                try {
                    // Query failures are logged and mapped to null, which the completion callback
                    // reports as onNoGateway.
                    return TorsaTecHelper.this.requester.queryGateway(TorsaTecHelper.this.context, TorsaTecHelper.this.userId, TorsaTecHelper.this.sid, TorsaTecHelper.this.region);
                } catch (InvalidResponseException | AccessDeniedException | AuthFailedException | InterruptedException | IOException e) {
                    Logger.log("UplinkHelper", "get gatewasy failed :", e);
                    return null;
                }
            }
        }, silent ? null : completionCallback);
        // The task is stored before submission so cancelRequest can reach it.
        ExecutorUtil.getExecutor().submit(this.pendingTask);
    }

    public void cancelRequest() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
        }
    }

    public boolean isMultiSim() {
        // Zero or one SIM both count as single-SIM.
        return SimCardUtils.getSimCount() > 1;
    }

    public String buildSmsContent(final String operationName, final String uplinkTicket) {
        return UplinkTicketHelper.formatSmsContent(operationName, uplinkTicket);
    }

    public void sendSms(final String gatewayNumber) {
        // The progress dialog is shown before the task is queued and dismissed first in the
        // completion callback.
        showSendingProgress();
        CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            public void call(final CheckSnsLoginTask checkSnsLoginTask) {
                try {
                    TorsaTecHelper.this.sendingProgressDialog.dismissAllowingStateLoss();
                    // Checked after dismissing, so a finishing activity still loses its dialog but
                    // gets no verification.
                    if (TorsaTecHelper.this.isActivityGone()) {
                        return;
                    }
                    final String sentTicket = (String) checkSnsLoginTask.get();
                    // An empty ticket, from an empty gateway number, a failed send, a timeout or a
                    // send error, ends the flow with no callback and no toast.
                    if (!TextUtils.isEmpty(sentTicket)) {
                        TorsaTecHelper.this.verifyCode(sentTicket);
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // Only a failed get shows the failure toast.
                    Logger.log("UplinkHelper", "send sms ", e);
                    ToastUtils.showToast(StringIds.torsaTecFailed);
                }
            }
        };
        this.pendingTask = new CheckSnsLoginTask(new Callable<String>() {
            public String call() throws InterruptedException {
                try {
                    // SIM slot used for sending: 0 when the first slot is ready, otherwise 1
                    int simIndex = SimStateHelper.isSimReady(TorsaTecHelper.this.context, 0) ? 0 : 1;
                    if (!TextUtils.isEmpty(gatewayNumber)) {
                        // A new ticket is made for each send and returned, so the same value later
                        // goes to verifyCode.
                        final String uplinkTicket = TorsaTecHelper.this.requester.generateTicket();
                        // SmsSender.send gets a limit of 120000 ms, two minutes; a false result
                        // and a timeout both return null.
                        if (SmsSender.send(TorsaTecHelper.this.context, simIndex, gatewayNumber, TorsaTecHelper.this.buildSmsContent(SmsUplinkScene.LOGIN.getOperationName(), uplinkTicket), 120000L)) {
                            return uplinkTicket;
                        }
                    }
                    return null;
                } catch (TimeoutException | SmsSendException e) {
                    Logger.log("UplinkHelper", "account send msg failed", e);
                    return null;
                }
            }
        }, completionCallback);
        ExecutorUtil.getExecutor().submit(this.pendingTask);
    }

    public void setCallback(final UplinkCallback callback) {
        this.callback = callback;
    }

    public void showConfirmDialog(final String gatewayNumber) {
        if (this.isActivityGone()) {
            return;
        }
        // Stored before the dialog is built or shown so the confirm button uses this call's
        // number.
        this.confirmNumber = gatewayNumber;
        if (this.alertDialog == null) {
            // Built only on the first call. The click handler reads the number from the latest
            // call, so later calls can reuse it.
            this.alertDialog = new AlertDialog.Builder(this.activity).setTitle(StringIds.torsaTecDialogTitle).setMessage(StringIds.torsaTecDialogMessage).setCancelable(true).setPositiveButton(StringIds.torsaTecDialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // The activity may finish while the dialog is open, so the check is repeated
                    // at click time.
                    if (!TorsaTecHelper.this.isActivityGone()) {
                        TorsaTecHelper.this.dispatchUplink(TorsaTecHelper.this.confirmNumber);
                    }
                }
            }).setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    dialogInterface.dismiss();
                }
            }).create();
        }
        this.alertDialog.show();
    }

    public void verifyCode(final String uplinkTicket) {
        // Progress shows before the task is queued; the completion callback dismisses it before
        // reporting.
        this.showVerifyProgress();
        final CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            public void call(final CheckSnsLoginTask checkSnsLoginTask) {
                try {
                    TorsaTecHelper.this.verifyProgressDialog.dismissAllowingStateLoss();
                    // In debuggable builds rethrown exceptions arrive here as ExecutionException
                    // and end in a toast instead of a callback.
                    TorsaTecHelper.this.notifyVerifyResult((android.util.Pair) checkSnsLoginTask.get());
                } catch (InterruptedException | ExecutionException e) {
                    Logger.log("UplinkHelper", "account send msg failed", e);
                    ToastUtils.showToast(StringIds.torsaTecFailed);
                }
            }
        };
        this.pendingTask = new CheckSnsLoginTask(new Callable<android.util.Pair<VerifyResult, PassThroughErrorInfo>>() {
            public android.util.Pair<VerifyResult, PassThroughErrorInfo> call() throws InvalidResponseException, RequestException {
                try {
                    // The ticket field comes from the constructor, while uplinkTicket is the uplink ticket
                    // sent by SMS. On success the second element of the pair is null.
                    return new android.util.Pair((Object) TorsaTecHelper.this.requester.verifyTicket(TorsaTecHelper.this.userId, TorsaTecHelper.this.challenge, TorsaTecHelper.this.ticket, TorsaTecHelper.this.sid, uplinkTicket), (Object) null);
                } catch (RequestException ex) {
                    // Debuggable builds rethrow; other builds log and return null, which becomes
                    // onVerifyError(null).
                    if (BuildInfo.isDebuggableBuild) {
                        throw ex;
                    }
                    Logger.log("UplinkHelper", "verify failed", (Throwable) ex);
                    return null;
                } catch (AccessDeniedException | AuthFailedException | IOException | InterruptedException ex) {
                    // These failures carry no server error info, so they map to a null pair.
                    Logger.log("UplinkHelper", "verify failed : ", (Throwable) ex);
                    return null;
                } catch (InvalidResponseException ex) {
                    if (BuildInfo.isDebuggableBuild) {
                        throw ex;
                    }
                    Logger.log("UplinkHelper", "verify request verify failed by:", (Throwable) ex);
                    // Unlike the other failures, this keeps the server's pass-through error info
                    // for onVerifyError.
                    return new android.util.Pair((Object) null, (Object) ex.getPassThroughErrorInfo());
                }
            }
        }, completionCallback);
        ExecutorUtil.getExecutor().submit(this.pendingTask);
    }
}
