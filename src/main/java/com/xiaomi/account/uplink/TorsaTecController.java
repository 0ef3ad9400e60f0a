/*
 * Drives SMS uplink verification of a phone number. A background query fetches the SMS gateway,
 * and a reusable dialog asks the user to verify. The uplink SMS is then sent either through
 * TorsaTecConfirmActivity or silently from one SIM. A silent send returns a generated verify code,
 * which torsaTecVerify checks with the server, and the outcome reaches the registered
 * IUplinkCallBack. Each step runs as a SimpleFutureTask on the shared executor and is stored in
 * mTorsaTecTask, so cancel stops only the step started last. Progress dialogs are shown before a
 * task starts and dismissed in its completion callback.
 */
package com.xiaomi.account.uplink;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.ui.TorsaTecConfirmActivity;
import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.account.utils.MiCloudSdkDependHelper;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.fido2sdk.utils.SimpleFutureTask;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.telephony.CloudTelephonyManager;
import com.xiaomi.uplink.PassportUplink;
import com.xiaomi.uplink.SmsUplinkConfig;
import com.xiaomi.uplink.SmsUplinkUtils;
import com.xiaomi.uplink.UplinkSendSmsFailedException;
import com.xiaomi.uplink.data.UpLinkVerifyResult;
import com.xiaomi.uplink.data.UplinkRemoteConfigInfo;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import miuix.appcompat.app.AlertDialog;

public class TorsaTecController {
    /**
     * 2 * 60 * 1000 = 120000 ms is the wait bound passed to sendSmsAndWaitForResult; a
     * TimeoutException from it is logged and treated as a failed send.
     */
    private static final int WAIT_SMS_RADIO_RESPONSE_TIMEOUT_MS = 2 * 60 * 1000;  //2min
    public static final String TAG = "UplinkHelper";

    private PassportUplink mUplinkInterface;
    private Context mAppContext;
    private FragmentActivity mActivity;
    private BaseFragment mFragment;
    private String mPhone;
    private String mCountryCode;
    private String mUplinkIDType;
    private String mScenceID;
    private String mSid;

    /**
     * Holds only the latest task; each start method overwrites it, so an earlier task that is
     * still running can no longer be cancelled through cancel.
     */
    private SimpleFutureTask mTorsaTecTask;
    private AlertDialog mUplinkSuggestDialog;
    /**
     * Read by the suggest dialog's verify button when it is clicked, and updated on each
     * showTorsaTecPermitDialog call.
     */
    private String mUplinkSuggestGateway;
    private SimpleDialogFragment mSendingSmsProgressDialog;
    private SimpleDialogFragment mUplinkVerifyProgressDialog;
    /**
     * May stay null; gateway and verify results are then dropped without any notice.
     */
    private IUplinkCallBack mUplinkCallBack;

    public TorsaTecController(FragmentActivity activity, BaseFragment fragment, String phone, String sid,
                               String countryCode, String scenceID, String uplinkIDType) {
        // Network and SMS calls use the application context; the activity is kept only for dialogs
        // and for launching the confirm screen.
        mAppContext = XiaomiAccountApp.getApp();
        mUplinkInterface = new PassportUplink();
        mActivity = activity;
        mFragment = fragment;
        mPhone = phone;
        mSid = sid;
        mCountryCode = countryCode;
        mScenceID = scenceID;
        mUplinkIDType = uplinkIDType;
    }

    /**
     * Read each time a task completes, so it must be set before starting any task whose result
     * should be delivered.
     */
    public void setIUplinkCallBack(IUplinkCallBack uplinkCallBack) {
        mUplinkCallBack = uplinkCallBack;
    }

    /**
     * Get Uplink gateway.
     * @param isFromSilentLogin
     *            true to run the query without a callback handling its result.
     */
    public void startGetUplinkGatewayFutureTask(boolean isFromSilentLogin) {
        // Any exception from get, including one thrown inside call, goes down the same null path,
        // so the listener sees onGetGatewayFailed.
        SimpleFutureTask.Callback callback = new SimpleFutureTask.Callback<UplinkRemoteConfigInfo>() {
            @Override
            public void run(SimpleFutureTask<UplinkRemoteConfigInfo> task) {
                try {
                    handleGetUplinkGatewayResult(task.get());
                } catch (InterruptedException | ExecutionException e) {
                    AccountLog.e(TAG, "get gateways failed :", e);
                    handleGetUplinkGatewayResult(null);
                }
            }
        };
        mTorsaTecTask = new SimpleFutureTask<>(new Callable<UplinkRemoteConfigInfo>() {

            @Override
            public UplinkRemoteConfigInfo call() {
                try {
                    // Network and authentication failures are logged and turned into null rather
                    // than thrown, so the completion callback reports them as a failed gateway
                    // query.
                    return mUplinkInterface.querySmsGateway(mAppContext, mPhone, mSid, mCountryCode);
                } catch (InvalidResponseException | AccessDeniedException | AuthenticationFailureException
                        | InterruptedException | IOException e) {
                    AccountLog.e(TAG, "get gatewasy failed :", e);
                    return null;
                }
            }
        }, isFromSilentLogin ? null : callback);

        // With isFromSilentLogin true no callback is attached, so the result is kept only in
        // mTorsaTecTask.
        ExecutorUtil.getExecutor().submit(mTorsaTecTask);
    }

    /**
     * Passes the gateway query result to the callback.
     *
     * @param result the gateway config, or null if the query failed
     */
    private void handleGetUplinkGatewayResult(UplinkRemoteConfigInfo result) {
        if (mUplinkCallBack != null) {
            if (result != null) {
                // Only the default gateway from the remote config is forwarded.
                mUplinkCallBack.onGetGatewaySuccess(result.mDefaultGateway);
            } else {
                mUplinkCallBack.onGetGatewayFailed();
            }
        }
    }

    /**
     * International builds always use the confirm screen; other builds send in the background
     * unless more than one SIM is available. For example, a count of 1 sends silently, while a
     * count of 2 opens the confirm screen.
     */
    private void goUplinkBySendingSms(String gateway) {
        if (MiuiBuild.IS_INTERNATIONAL_BUILD) {
            startSendSmsActivity(gateway);
        } else {
            if (isMoreThanOneSimCardInsert()) {
                startSendSmsActivity(gateway);
            } else {
                sendSmsQuitely(gateway);
            }
        }
    }

    public boolean isMoreThanOneSimCardInsert() {
        int simCount = CloudTelephonyManager.getAvailableSimCount();
        // Counts of 0 and 1 both give false, so a device reporting no available SIM still takes
        // the background send path.
        return simCount > 1;
    }

    private void startSendSmsActivity(String gateway) {
        Intent intent = new Intent();
        intent.setClass(mActivity, TorsaTecConfirmActivity.class);
        intent.putExtra("gateway_number", gateway);
        // Launched from the fragment, so the result returns to the fragment's onActivityResult
        // under SMS_UPLINK_REQUEST_CODE.
        mFragment.startActivityForResult(intent, TorsaTecConfirmActivity.SMS_UPLINK_REQUEST_CODE);
    }

    /**
     * To send uplink sms in the background when only have one sim card.
     */
    public void sendSmsQuitely(final String gateway) {
        // Shown before the task starts; the callback dismisses it whether or not the send
        // succeeded.
        showSmsSendDialog();

        SimpleFutureTask.Callback callback = new SimpleFutureTask.Callback<String>() {
            @Override
            public void run(SimpleFutureTask<String> task) {
                try {
                    if (mSendingSmsProgressDialog != null) {
                        mSendingSmsProgressDialog.dismissAllowingStateLoss();
                    }
                    // A finished activity, an empty code or an exception all fall through to the
                    // failure toast below; only a non-empty code goes on to server verification.
                    if (!isActivityHasFinished()) {
                        String ticketKey = task.get();
                        if (!TextUtils.isEmpty(ticketKey)) {
                            // The verify code sent in the SMS is also the ticket key for the
                            // server check.
                            torsaTecVerify(ticketKey);
                            return;
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                    AccountLog.e(TAG, "send sms ", e);
                }

                AccountToast.showToastMessage(R.string.passport_uplink_sms_send_failed);
            }
        };

        mTorsaTecTask = new SimpleFutureTask<>(new Callable<String>() {

            @Override
            public String call() throws Exception {
                try {
                    // use the second slot when the first one has no SIM
                    boolean isSim1Inserted = MiCloudSdkDependHelper.isSimInserted(mAppContext, 0);
                    // Slot 0 is used when it holds a SIM; otherwise slot 1 is used without
                    // checking it.
                    int slotId = isSim1Inserted ? 0 : 1;
                    if (!TextUtils.isEmpty(gateway)) {
                        String verifyCode = mUplinkInterface.createVerifyCode();
                        // The activation SMS always carries the login scene id, whatever mScenceID
                        // is; mScenceID is used only in the verify request.
                        String activeSms = makeActivateSms(SmsUplinkConfig.UplinkScene.LOGIN.getSceneId(), verifyCode);
                        // Waits up to WAIT_SMS_RADIO_RESPONSE_TIMEOUT_MS for the send result;
                        // false means the send failed, and the task then yields null.
                        if (SmsUplinkUtils.sendSmsAndWaitForResult(mAppContext, slotId, gateway, activeSms,
                                WAIT_SMS_RADIO_RESPONSE_TIMEOUT_MS)) {
                            return verifyCode;
                        }
                    }
                    return null;
                } catch (TimeoutException | UplinkSendSmsFailedException e) {
                    AccountLog.e(TAG, "account send msg failed", e);
                    return null;
                }
            }

        }, callback);

        ExecutorUtil.getExecutor().submit(mTorsaTecTask);
    }

    /**
     * Checks ticketKey with the server using the stored phone, id type, scene and sid. A returned
     * result, or null, goes to handleVerifyResult, while an exception from the task shows the SMS
     * failure toast and calls back nothing.
     */
    public void torsaTecVerify(String ticketKey) {
        showVerifyDialog();
        SimpleFutureTask.Callback callback = new SimpleFutureTask.Callback<UpLinkVerifyResult>() {
            @Override
            public void run(SimpleFutureTask<UpLinkVerifyResult> task) {

                try {
                    if (mUplinkVerifyProgressDialog != null) {
                        mUplinkVerifyProgressDialog.dismissAllowingStateLoss();
                    }
                    handleVerifyResult(task.get());
                } catch (InterruptedException | ExecutionException e) {
                    AccountLog.e(TAG, "account send msg failed", e);
                    AccountToast.showToastMessage(R.string.passport_uplink_sms_send_failed);
                }
            }
        };
        mTorsaTecTask = new SimpleFutureTask<UpLinkVerifyResult>(new Callable<UpLinkVerifyResult>() {
            @Override
            public UpLinkVerifyResult call() throws Exception {
                try {
                    // Each caught failure that is not rethrown ends as null, which
                    // handleVerifyResult turns into onVerifyFailed(null).
                    return mUplinkInterface.verifyWithRetry(mPhone, mUplinkIDType,
                            mScenceID, mSid, ticketKey);
                } catch (InvalidParameterException e) {
                    // Debuggable builds rethrow parameter and response errors, so they surface as
                    // an ExecutionException and a toast; other builds log them and return null.
                    if (MiuiBuild.IS_DEBUGGABLE) {
                        throw e;
                    } else {
                        AccountLog.e(TAG, "verify failed", e);
                    }
                } catch (AccessDeniedException | AuthenticationFailureException | IOException
                        | InterruptedException e) {
                    AccountLog.e(TAG, "verify failed : ", e);
                } catch (InvalidResponseException e) {
                    if (MiuiBuild.IS_DEBUGGABLE) {
                        throw e;
                    } else {
                        AccountLog.e(TAG, "verify request verify failed by:", e);
                    }
                }
                return null;
            }
        }, callback);

        ExecutorUtil.getExecutor().submit(mTorsaTecTask);
    }

    private void handleVerifyResult(UpLinkVerifyResult result) {
        if (mUplinkCallBack != null) {
            // A non-null result with an empty ticket still counts as a failure and is passed on,
            // so onVerifyFailed can receive either null or a result without a ticket.
            if (result != null && !TextUtils.isEmpty(result.ticket)) {
                mUplinkCallBack.onVerifySuccess(result.ticket);
            } else {
                mUplinkCallBack.onVerifyFailed(result);
            }
        }
    }

    public void cancel() {
        if (mTorsaTecTask != null) {
            // Passing true lets a running gateway query, SMS wait or verify call be interrupted;
            // only the task stored last is affected.
            mTorsaTecTask.cancel(true);
        }
    }

    /**
     * Builds the SMS body from the scene id and the verify code through PassportUplink.
     */
    public String makeActivateSms(String action, String vc) {
        return mUplinkInterface.makeActivateSms(action, vc);
    }

    public void showTorsaTecPermitDialog(final String gateway) {
        // Nothing is shown for a missing or finishing activity, and the gateway is then not
        // stored.
        if (isActivityHasFinished()) {
            return;
        }

        // The dialog is built once and reused; its verify button uses the gateway from the
        // latest call.
        mUplinkSuggestGateway = gateway;
        if (mUplinkSuggestDialog == null) {
            mUplinkSuggestDialog = new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.passport_uplink_suggest_dialog_title)
                    .setMessage(R.string.passport_uplink_suggest_dialog_msg).setCancelable(true)
                    .setPositiveButton(R.string.passport_verify, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again at click time because the activity may have begun
                            // finishing while the dialog was open.
                            if (!isActivityHasFinished()) {
                                goUplinkBySendingSms(mUplinkSuggestGateway);
                            }
                        }
                    }).setNegativeButton(R.string.com_facebook_loginview_cancel_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        mUplinkSuggestDialog.show();
    }

    private void showVerifyDialog() {
        if (isActivityHasFinished()) {
            return;
        }
        if (mUplinkVerifyProgressDialog == null) {
            // Built once per controller and reused; setCancelable(false) keeps the user from
            // dismissing it while the verify request runs.
            mUplinkVerifyProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(mAppContext.getString(R.string.passport_checking_account)).setCancelable(false)
                    .create();
        }
        mUplinkVerifyProgressDialog.showAllowingStateLoss(mActivity.getSupportFragmentManager(),
                "TorsaTecVerifyProgress");
    }

    private void showSmsSendDialog() {
        if (isActivityHasFinished()) {
            return;
        }
        if (mSendingSmsProgressDialog == null) {
            mSendingSmsProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(mAppContext.getString(R.string.passport_uplink_sms_sending)).setCancelable(false)
                    .create();
        }
        // showAllowingStateLoss lets the dialog appear even after the activity has saved its
        // state; the tag identifies it in the fragment manager.
        mSendingSmsProgressDialog.showAllowingStateLoss(mActivity.getSupportFragmentManager(), "SmsSendingProgress");
    }

    private boolean isActivityHasFinished() {
        // A null activity counts as finished, so every UI step is skipped when the controller was
        // built without one.
        return mActivity == null || mActivity.isFinishing();
    }
}
