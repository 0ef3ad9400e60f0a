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

/**
 * Runs the uplink flow: look up a gateway number, send an SMS carrying a generated ticket, then
 * verify that ticket for a token. Only the latest step is held in pendingTask, so cancelRequest
 * cancels only that one.
 */
public class TorsaTecHelper {
    private AlertDialog alertDialog;
    private String confirmNumber;
    private FragmentActivity activity;
    private UplinkCallback callback;
    private CheckSnsLoginTask pendingTask;
    private SimpleDialogFragment sendingProgressDialog;
    private SimpleDialogFragment verifyProgressDialog;
    private UplinkTicketHelper requester;
    private String userId;
    private String sid;
    private String region;
    private String ticket;
    private String challenge;
    private BaseFragment fragment;
    private Context context;

    /**
     * Arguments are userId, sid, region, ticket and challenge, in that order. Strings and
     * background requests use the application context.
     */
    public TorsaTecHelper(FragmentActivity baseFragment, BaseFragment baseFragment2, final String str, final String str2, final String str3, final String str4, final String str5) {
        this.context = XiaomiAccountApp.getApp();
        this.requester = new UplinkTicketHelper();
        this.activity = baseFragment;
        this.fragment = baseFragment2;
        this.userId = str;
        this.sid = str2;
        this.region = str3;
        this.ticket = str4;
        this.challenge = str5;
    }

    private void startSmsConfirm(final String str) {
        Intent intent = new Intent();
        intent.setClass(this.activity, TorsaTecConfirmActivity.class);
        intent.putExtra("gateway_number", str);
        // The result is delivered to the fragment under request code 257.
        this.fragment.startActivityForResult(intent, 257);
    }

    private void dispatchUplink(final String str) {
        // International builds and multi-SIM devices go through the confirm screen. Only
        // single-SIM builds send directly.
        if (BuildInfo.isInternationalBuild) {
            startSmsConfirm(str);
        } else if (this.isMultiSim()) {
            startSmsConfirm(str);
        } else {
            this.sendSms(str);
        }
    }

    private void notifyGateway(final GatewayInfo gatewayInfo) {
        if (this.callback != null) {
            if (gatewayInfo != null) {
                this.callback.onGatewayFound(gatewayInfo.number);
            } else {
                this.callback.onNoGateway();
            }
        }
    }

    private void notifyVerifyResult(final android.util.Pair pair) {
        if (this.callback != null) {
            // Success requires a non-empty token. Otherwise the error info from pair.second is
            // passed on, or null when the request failed without server info.
            if (pair != null && pair.first != null && !TextUtils.isEmpty(((VerifyResult) pair.first).token)) {
                this.callback.onVerifySuccess(((VerifyResult) pair.first).token);
            } else {
                this.callback.onVerifyError(pair != null ? (PassThroughErrorInfo) pair.second : null);
            }
        }
    }

    /**
     * Guards UI work, because background completions can arrive after the activity has finished.
     */
    private boolean isActivityGone() {
        return this.activity == null || this.activity.isFinishing();
    }

    private void showSendingProgress() {
        if (this.isActivityGone()) {
            return;
        }
        if (this.sendingProgressDialog == null) {
            // Created once and reused. It is non-cancelable so it cannot be dismissed while the
            // send is running.
            this.sendingProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(this.context.getString(StringIds.smsSendingProgress)).setCancelable(false).create();
        }
        // showAllowingStateLoss avoids IllegalStateException after the activity has saved its
        // state.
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
     * When z is true the task runs with no completion callback, so its result never reaches the
     * UplinkCallback.
     */
    public void fetchGateways(final boolean z) {
        CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            public void call(final CheckSnsLoginTask checkSnsLoginTask) {
                try {
                    TorsaTecHelper.this.notifyGateway((GatewayInfo) checkSnsLoginTask.get());
                } catch (InterruptedException | ExecutionException e) {
                    Logger.log("UplinkHelper", "get gateways failed :", e);
                    TorsaTecHelper.this.notifyGateway((GatewayInfo) null);
                }
            }
        };
        this.pendingTask = new CheckSnsLoginTask(new Callable<GatewayInfo>() {
            public GatewayInfo call() {
                try {
                    // Every request failure returns null, which is reported as onNoGateway.
                    return TorsaTecHelper.this.requester.queryGateway(TorsaTecHelper.this.context, TorsaTecHelper.this.userId, TorsaTecHelper.this.sid, TorsaTecHelper.this.region);
                } catch (InvalidResponseException | AccessDeniedException | AuthFailedException | InterruptedException | IOException e) {
                    Logger.log("UplinkHelper", "get gatewasy failed :", e);
                    return null;
                }
            }
        }, z ? null : completionCallback);
        ExecutorUtil.getExecutor().submit(this.pendingTask);
    }

    public void cancelRequest() {
        if (this.pendingTask != null) {
            // Passing true interrupts the task if it is already running.
            this.pendingTask.cancel(true);
        }
    }

    public boolean isMultiSim() {
        return SimCardUtils.getSimCount() > 1;
    }

    public String buildSmsContent(final String operationName, final String str2) {
        return UplinkTicketHelper.formatSmsContent(operationName, str2);
    }

    public void sendSms(final String str) {
        showSendingProgress();
        CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            public void call(final CheckSnsLoginTask checkSnsLoginTask) {
                try {
                    // Dismissed before the activity check, so the dialog is not left showing.
                    TorsaTecHelper.this.sendingProgressDialog.dismissAllowingStateLoss();
                    if (TorsaTecHelper.this.isActivityGone()) {
                        return;
                    }
                    final String s = (String) checkSnsLoginTask.get();
                    // A null or empty ticket ends the flow with no callback and no toast. Only
                    // exceptions from get() show the failure toast.
                    if (!TextUtils.isEmpty(s)) {
                        TorsaTecHelper.this.verifyCode(s);
                    }
                } catch (InterruptedException | ExecutionException e) {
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
                    if (!TextUtils.isEmpty(str)) {
                        // A fresh ticket is made per send. The same value goes into the SMS body
                        // and is returned, so verifyCode checks exactly what was sent.
                        final String uplinkTicket = TorsaTecHelper.this.requester.generateTicket();
                        // The timeout is 120000 ms, which is 2 minutes. The ticket is returned
                        // only when the send reports true.
                        if (SmsSender.send(TorsaTecHelper.this.context, simIndex, str, TorsaTecHelper.this.buildSmsContent(SmsUplinkScene.LOGIN.getOperationName(), uplinkTicket), 120000L)) {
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

    public void showConfirmDialog(final String str) {
        if (this.isActivityGone()) {
            return;
        }
        this.confirmNumber = str;
        if (this.alertDialog == null) {
            // Built only on the first call. The click handler reads the number from the latest
            // call, so later calls can reuse it.
            this.alertDialog = new AlertDialog.Builder(this.activity).setTitle(StringIds.torsaTecDialogTitle).setMessage(StringIds.torsaTecDialogMessage).setCancelable(true).setPositiveButton(StringIds.torsaTecDialogConfirm, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    if (!TorsaTecHelper.this.isActivityGone()) {
                        TorsaTecHelper.this.dispatchUplink(TorsaTecHelper.this.confirmNumber);
                    }
                }
            }).setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                }
            }).create();
        }
        this.alertDialog.show();
    }

    public void verifyCode(final String str) {
        this.showVerifyProgress();
        final CheckSnsLoginTask.CompletionCallback completionCallback = new CheckSnsLoginTask.CompletionCallback() {
            public void call(final CheckSnsLoginTask checkSnsLoginTask) {
                try {
                    TorsaTecHelper.this.verifyProgressDialog.dismissAllowingStateLoss();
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
                    // The ticket field comes from the constructor, while str is the uplink ticket
                    // sent by SMS. On success the second element of the pair is null.
                    return new android.util.Pair((Object) TorsaTecHelper.this.requester.verifyTicket(TorsaTecHelper.this.userId, TorsaTecHelper.this.challenge, TorsaTecHelper.this.ticket, TorsaTecHelper.this.sid, str), (Object) null);
                } catch (RequestException ex) {
                    // Debuggable builds rethrow, which surfaces in the callback as
                    // ExecutionException and shows a toast. Other builds return null, giving
                    // onVerifyError(null).
                    if (BuildInfo.isDebuggableBuild) {
                        throw ex;
                    }
                    Logger.log("UplinkHelper", "verify failed", (Throwable) ex);
                    return null;
                } catch (AccessDeniedException | AuthFailedException | IOException | InterruptedException ex2) {
                    Logger.log("UplinkHelper", "verify failed : ", (Throwable) ex2);
                    return null;
                } catch (InvalidResponseException ex3) {
                    if (BuildInfo.isDebuggableBuild) {
                        throw ex3;
                    }
                    Logger.log("UplinkHelper", "verify request verify failed by:", (Throwable) ex3);
                    // The server error info carried by the exception becomes pair.second for
                    // onVerifyError.
                    return new android.util.Pair((Object) null, (Object) ex3.getPassThroughErrorInfo());
                }
            }
        }, completionCallback);
        ExecutorUtil.getExecutor().submit(this.pendingTask);
    }
}
