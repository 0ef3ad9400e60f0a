/*
 * Runs the phone-number sign-in flow shared by the concrete login pages. It sends SMS codes, with
 * captcha retries, and turns a phone plus ticket into a login, a registration, or a dialog where
 * the user picks between them. startLogin goes through blockingForCheckFindDevice to
 * queryPhoneUserInfo, whose callback sends the user to loginByPhone, to
 * registerGivenNeedPwdConfigure, or to confirmIsYourAccount. A successful registration polls the
 * account's sync URL on a background task before adding the account and reporting success. Every
 * network call goes through mLoginUIController, which is created in onCreate and cancelled,
 * together with the sync task, in onDestroy.
 */
package com.xiaomi.passport.v2.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.account.utils.MiuiBuild;
import com.xiaomi.accountsdk.account.RegionConfig;
import com.xiaomi.accountsdk.account.ServerError;
import com.xiaomi.accountsdk.account.URLs;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.request.log.HttpMethod;
import com.xiaomi.accountsdk.request.log.ProtocolLogHelper;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.AccountUrls;
import com.xiaomi.passport.R;
import security.verify.SimpleSecurityVerifyCallback;
import security.verify.SecurityVerifyResult;
import security.verify.SecurityVerifyParam;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.fido2sdk.utils.SimpleFutureTask;
import com.xiaomi.passport.utils.CommonUtils;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import errors.ErrorMessages;
import controller.LoginUIController;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import miuix.appcompat.app.AlertDialog;

import org.json.JSONObject;

/**
 * Subclasses are the actual pages; they inherit the flows below and may override the empty stat
 * and button hooks at the end of the class.
 */
public abstract class PhoneTicketBaseFragment extends BaseFragment {
    /**
     * Log tag used by every AccountLog call in this class.
     */
    private static final String TAG = "PhoneTicketBaseFragment";

    /**
     * Set in onCreate, so the flow methods must not be called before onCreate. Every query, send,
     * login and register request goes through it and answers through a callback.
     */
    protected LoginUIController mLoginUIController;
    /**
     * Holds the dialog shown by confirmIsYourAccount so dismissRecycleAccountDialog can close it;
     * null whenever no such dialog is tracked.
     */
    private AlertDialog mRecycleAccountDialog;

    /**
     * Kept only so onDestroy can cancel a sync check that is still running.
     */
    private AsyncTask<Void, Void, Boolean> mSyncAccountTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is tied to the activity the fragment is attached to at creation time.
        mLoginUIController = new LoginUIController(getActivity());
    }

    @Override
    public void onDestroy() {
        if (mLoginUIController != null) {
            // Asks the controller to cancel its outstanding work before the fragment goes away.
            mLoginUIController.cancel();
        }
        if (mSyncAccountTask != null) {
            // cancel(true) interrupts the thread waiting in blockingCheckPhoneAccountSynced.
            // AsyncTask then skips onPostExecute for a cancelled task, so none of the sync
            // runnables run after destruction.
            mSyncAccountTask.cancel(true);
            mSyncAccountTask = null;
        }
        super.onDestroy();
    }

    /**
     * An empty phone or ticket makes this return silently, with no dialog and no callback.
     */
    protected void startLogin(String phone, String ticket, String subId, String region) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        if (TextUtils.isEmpty(ticket)) {
            return;
        }
        blockingQueryPhoneUserInfo(phone, ticket, subId, region);
    }

    /**
     * The form the code pages call: the code read from the SMS, the ticket type and whether the
     * phone shows masked stay with the page; the query takes the phone, the ticket and the region.
     */
    protected void startLogin(String phone, String ticket, String receivedSmsCode, String region,
                              String ticketType, boolean hidePhone) {
        // subId goes in as null, so the query is built without one.
        startLogin(phone, ticket, null, region);
    }

    private void blockingQueryPhoneUserInfo(final String phone, final String vCode, final String subId, final String region) {
        // The query is passed as a Runnable; blockingForCheckFindDevice decides whether and when
        // it runs.
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                queryPhoneUserInfo(phone, vCode, subId, region);
            }
        });
    }

    private void queryPhoneUserInfo(final String phone, final String vCode, final String subId, final String region) {
        AccountLog.d(TAG, "start to query phone user info");
        // Only the phone, the ticket (named vCode here) and subId go into the query. region is
        // kept for the register params and the confirm dialog built later in the callback.
        QueryPhoneInfoParams params = new QueryPhoneInfoParams.Builder()
                .phoneTicket(phone, vCode)
                .subId(subId)
                .build();
        // The three account-state outcomes record statQueryPhoneUserInfo(true); the three error
        // outcomes record false.
        mLoginUIController.queryPhoneUserInfo(params, new PhoneLoginController.PhoneUserInfoCallback() {

            @Override
            public void onRecycledOrNotRegisteredPhone(RegisterUserInfo userInfo) {
                AccountLog.d(TAG, "recycled phone or not registered phone, go to register");
                // Registration uses the ticketToken returned by the query, not the SMS ticket the
                // user typed.
                PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
                        .phoneTicketToken(phone, userInfo.ticketToken)
                        .serviceId(mServiceId)
                        .region(region)
                        .build();
                // Only international builds honour the server's registerPwd flag. For example,
                // registerPwd true on such a build opens the password page first; every other
                // build registers at once without a password.
                if (MiuiBuild.IS_INTERNATIONAL_BUILD) {
                    boolean needPwd = userInfo.registerPwd;
                    registerGivenNeedPwdConfigure(userInfo.phone, params, needPwd);
                } else {
                    registerGivenNeedPwdConfigure(userInfo.phone, params, false);
                }
                statQueryPhoneUserInfo(true);
            }

            @Override
            public void onNotRecycledRegisteredPhone(RegisterUserInfo userInfo) {
                AccountLog.d(TAG, "registered but recycled phone, go to login");
                // Login also goes on with the server's ticketToken; loginByPhone adds mServiceId
                // to these params.
                PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder()
                        .phoneTicketToken(phone, userInfo.ticketToken)
                        .build();
                loginByPhone(params);
                statQueryPhoneUserInfo(true);
            }

            @Override
            public void onProbablyRecycleRegisteredPhone(RegisterUserInfo userInfo) {
                AccountLog.d(TAG, "probably recycled but registered phone");
                // The choice between login and registration is left to the user in the dialog. The
                // stat is recorded as a success before the user answers.
                confirmIsYourAccount(phone, userInfo, region);
                statQueryPhoneUserInfo(true);
            }

            @Override
            public void onPhoneNumInvalid() {
                AccountLog.i(TAG, "queryPhoneUserInfo: phone invalid");
                showDetailMsgDialog(R.string.passport_login_failed, ErrorMessages.ERROR_INVALID_PHONE_NUM.errorMessageId);
                statQueryPhoneUserInfo(false);
            }

            @Override
            public void onTicketOrTokenInvalid() {
                AccountLog.i(TAG, "queryPhoneUserInfo: ticket invalid");
                // An invalid ticket also locks the page's Next button through the hook before the
                // error is shown.
                disableNextBtn();
                showDetailMsgDialog(R.string.passport_login_failed, ErrorMessages.ERROR_PHONE_TICKET.errorMessageId);
                statQueryPhoneUserInfo(false);
            }

            @Override
            public void onQueryFailed(PhoneLoginController.ErrorCode code, String desc) {
                AccountLog.i(TAG, "queryPhoneUserInfo:" + desc);
                // The controller's error code is mapped to a string resource id for the dialog
                // body.
                showDetailMsgDialog(R.string.passport_login_failed, ErrorMessages.getMsgIdGivenErrorCode(code));
                statQueryPhoneUserInfo(false);
            }
        }, true);
    }

    /**
     * Builds send params carrying this fragment's mServiceId. The wrapper lets a null
     * onSentSuccessRunnable be passed in safely.
     */
    protected void sendPhoneSmsCode(String phone, final String region, final Runnable onSentSuccessRunnable) {
        SendPhoneTicketParams params = new SendPhoneTicketParams.Builder()
                .phone(phone)
                .region(region)
                .serviceId(mServiceId)
                .build();
        sendPhoneVerifyCode(params, new Runnable() {
            @Override
            public void run() {
                if (onSentSuccessRunnable != null) {
                    onSentSuccessRunnable.run();
                }
            }
        });
    }

    /**
     * The form the code pages call, with the ticket type they show ("sms" when null).
     */
    protected void sendPhoneSmsCode(String phone, String region, String ticketType, Runnable onSentSuccessRunnable) {
        // ticketType is not forwarded; only phone, region and the runnable are used.
        sendPhoneSmsCode(phone, region, onSentSuccessRunnable);
    }

    protected void sendPhoneVerifyCode(final SendPhoneTicketParams sendPhoneTicketParams, final Runnable onSentSuccessRunnable) {
        // Null params mean nothing is sent and no callback or dialog follows.
        if (sendPhoneTicketParams == null) {
            return;
        }
        sendVerifyCode(sendPhoneTicketParams, onSentSuccessRunnable);
    }

    /**
     * Every callback first checks that the activity is still alive and drops the result if it is
     * not. A captcha request restarts this method with the captcha answer added, so the cycle
     * repeats as long as the server keeps asking.
     */
    private void sendVerifyCode(final SendPhoneTicketParams sendPhoneTicketParams, final Runnable onSentSuccessRunnable) {
        mLoginUIController.sendPhoneLoginTicket(sendPhoneTicketParams,
                new PhoneLoginController.SendPhoneTicketExtensionCallback() {
                    @Override
                    public void onSentSuccess(int retryAfter) {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        // A successful send shows a toast, runs the caller's runnable, and only
                        // then closes any open security verification.
                        AccountToast.showToastMessage(R.string.passport_sms_send_success, Toast.LENGTH_LONG);
                        if (onSentSuccessRunnable != null) {
                            onSentSuccessRunnable.run();
                        }
                        finishSecurityVerify();
                    }

                    @Override
                    public void onNeedCaptchaCode(final String captchaIconUrl, final String captchaIconKey) {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }
                        // The captcha URL is assembled from the account domain, the icon URL the
                        // server returned and the voice-code URL, tagged with the "ticket-login"
                        // action. Only onVerifySuccess is overridden; other verification outcomes
                        // keep SimpleSecurityVerifyCallback's behaviour.
                        beginSecurityVerify(captchaIconKey, new SecurityVerifyParam.Builder().setCaptchaUrlParts(URLs.ACCOUNT_DOMAIN, captchaIconUrl, AccountUrls.loginVoiceCodeUrl).setManMachineAction("ticket-login").build(), new SimpleSecurityVerifyCallback() {
                            @Override
                            public void onVerifySuccess(SecurityVerifyResult securityVerifyCallbackParam) {
                                // The new params copy this call's params and add the captcha
                                // input, its key and the verify token, then go back through
                                // sendVerifyCode.
                                SendPhoneTicketParams params = SendPhoneTicketParams.copyFrom(sendPhoneTicketParams).captchaCode(securityVerifyCallbackParam.captchaInputValue, securityVerifyCallbackParam.captchaIconKey).verifyToken(securityVerifyCallbackParam.verifyToken).build();
                                sendVerifyCode(params, onSentSuccessRunnable);
                            }
                        });
                    }

                    @Override
                    public void onActivatorTokenExpired() {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        // An expired activator token only closes the verification UI; no message
                        // is shown.
                        finishSecurityVerify();
                    }

                    @Override
                    public void onSMSReachLimit() {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        finishSecurityVerify();
                        // Reaching the SMS limit and an invalid number both close verification and
                        // then show their own fixed message.
                        showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorMessages.ERROR_SEND_PHONE_VCODE_REACH_LIMIT.errorMessageId);
                    }

                    @Override
                    public void onPhoneNumInvalid() {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        finishSecurityVerify();
                        showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorMessages.ERROR_INVALID_PHONE_NUM.errorMessageId);
                    }

                    @Override
                    public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        finishSecurityVerify();
                        showDetailMsgDialog(R.string.passport_send_vcode_failed,
                                ErrorMessages.getMsgIdGivenErrorCode(errorCode));
                    }

                    @Override
                    public void onServerError(PhoneLoginController.ErrorCode errorCode, String errorMsg, ServerError serverError) {
                        if (!checkAttachedActivityAlive()) {
                            AccountLog.d(TAG, "attached activity is not alive");
                            return;
                        }

                        finishSecurityVerify();
                        // Server errors show the server's own title and tips next to the localized
                        // message for the error code.
                        CommonUtils.showLocalizedErrorMessage(getActivity(), getString(R.string.passport_send_vcode_failed),
                                getString(ErrorMessages.getMsgIdGivenErrorCode(errorCode)),
                                serverError.getTitle(), serverError.getTips());
                    }
                });
    }

    /**
     * "No" means the account is not the user's: the user registers a new one with the ticketToken,
     * first passing through the password page when registerPwd is set. "Yes" logs into the
     * existing account. Each button closes the dialog before acting.
     */
    public void confirmIsYourAccount(final String phoneNum, final RegisterUserInfo userInfo, final String region) {
        confirmIsYourAccount(phoneNum, userInfo,
                R.string.passport_reg_recycle_account_no,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissRecycleAccountDialog();
                        // These register params are built from the phone and ticketToken alone.
                        PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken)
                                .build();
                        // Here registerPwd is honoured on every build, unlike the query branch,
                        // which checks it only on international builds.
                        if (userInfo.registerPwd) {
                            switchToInputRegPwdFragment(phoneNum, params);
                        } else {
                            registerByPhone(params, true);
                        }
                    }
                },
                R.string.passport_reg_recycle_account_yes,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissRecycleAccountDialog();
                        PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken)
                                .build();
                        loginByPhone(params);
                    }
                });
    }

    /**
     * The yes and no buttons are views inside the inflated layout, not dialog buttons, so their
     * listeners must close the dialog themselves. The body shows the queried account's name, phone
     * and avatar.
     */
    protected void confirmIsYourAccount(String phoneNum, RegisterUserInfo userInfo,
            int negativeButtonTextId, View.OnClickListener negativeButtonClickListener,
            int positiveButtonTextId, View.OnClickListener positiveButtonClickListener) {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.passport_recycled_phone_dialog, null);
        View userInfoView = view.findViewById(R.id.account_view);
        initUserInfo(userInfoView, userInfo);
        view.findViewById(R.id.no_btn).setOnClickListener(negativeButtonClickListener);
        view.findViewById(R.id.yes_btn).setOnClickListener(positiveButtonClickListener);
        // The message is the HTML string resource with phoneNum formatted into it. A new call
        // replaces the stored reference without dismissing a dialog that is already tracked.
        mRecycleAccountDialog = new AlertDialog.Builder(activity).setTitle(R.string.passport_recycle_account_prompt)
                .setView(view)
                .setMessage(Html.fromHtml(getString(R.string.passport_confirm_recycle_account_msg, phoneNum)))
                .create();
        mRecycleAccountDialog.show();
    }

    /** Closes the dialog of {@link #confirmIsYourAccount}, when it is open. */
    protected void dismissRecycleAccountDialog() {
        // The reference is cleared after dismissing, so a second call does nothing.
        if (mRecycleAccountDialog != null) {
            mRecycleAccountDialog.dismiss();
            mRecycleAccountDialog = null;
        }
    }

    protected void loginByPhone(PhoneTicketLoginParams params) {
        AccountLog.d(TAG, "start to login");
        ActivatorPhoneInfo activatorPhoneInfo = params.activatorPhoneInfo;

        // Builds new params from the caller's params plus this fragment's mServiceId.
        PhoneTicketLoginParams onlineParams = PhoneTicketLoginParams.copyFrom(params)
                .serviceId(mServiceId)
                .build();
        mLoginUIController.loginByPhone(onlineParams, new PhoneLoginController.TicketLoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                // Every outcome records its stat before the alive check, so stats are counted even
                // when the page is gone; only the UI step is skipped.
                statLoginByPhone(accountInfo, true);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // Passes false as the second argument, where the registration path passes
                // realAccountInfo.getHasPwd().
                PhoneTicketBaseFragment.this.onLoginSuccess(accountInfo, false);
            }

            @Override
            public void onNeedNotification(String notificationUrl, String ick) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                // The server asked for an extra notification step; its URL and ick are handed to
                // the notification activity.
                startNotificationActivityForResult(ick, notificationUrl, false);
            }

            @Override
            public void onPhoneNumInvalid() {
                statLoginByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_login_failed, ErrorMessages.ERROR_INVALID_PHONE_NUM.errorMessageId);
            }

            @Override
            public void onTicketOrTokenInvalid() {
                statLoginByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_login_failed, R.string.passport_identification_expired);
            }

            @Override
            public void onTzSignInvalid() {
                statLoginByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(getString(R.string.passport_login_failed),
                        getString(R.string.passport_tz_invalid), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the dialog switches to the default login page and
                                // replaces the old fragments.
                                switchToDefaultLoginFragment(true);
                            }
                        });
            }

            @Override
            public void onLoginFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg, boolean isSdk) {
                statLoginByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                String message = getString(ErrorMessages.getMsgIdGivenErrorCode(errorCode));
                // SDK failures are prefixed with the service id: mServiceId "abc" and message
                // "Network error" give "abc: Network error".
                showDetailMsgDialog(getString(R.string.passport_login_failed),
                        isSdk ? mServiceId + ": " + message : message);
            }
        });
    }

    /**
     * Failures show a dialog that depends on the reason. Success does not finish straight away; it
     * first waits for the new account to sync.
     */
    protected void registerByPhone(final PhoneTokenRegisterParams params, final boolean isRecycled) {
        AccountLog.d(TAG, "start to register");
        ActivatorPhoneInfo activatorPhoneInfo = params.activatorPhoneInfo;

        mLoginUIController.registerByPhone(params, new PhoneLoginController.PhoneRegisterCallback() {

            @Override
            public void onRegisterSuccess(AccountInfo accountInfo) {
                statRegisterByPhone(accountInfo, true);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.w(TAG, "attached activity is not alive");
                    return;
                }
                // Hands the new account to the sync check, which decides between adding the
                // account and opening the account login screen.
                checkPhoneAccountSynced(accountInfo);
            }

            @Override
            public void onRegisterReachLimit() {
                statRegisterByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.w(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_register_restricted_title, ErrorMessages.ERROR_PHONE_REG_RESTRICTED.errorMessageId);
            }

            @Override
            public void onTokenExpired() {
                statRegisterByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.w(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_reg_failed, R.string.passport_identification_expired);
            }

            @Override
            public void onRegisterFailed(PhoneLoginController.ErrorCode errorCode, String errorMsg) {
                statRegisterByPhone(null, false);
                if (!checkAttachedActivityAlive()) {
                    AccountLog.w(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_reg_failed, ErrorMessages.getMsgIdGivenErrorCode(errorCode));
            }
        });
    }

    private void checkPhoneAccountSynced(final AccountInfo accountInfo) {
        // The pre-sync step is empty.
        checkPhoneAccountSynced(accountInfo.userSyncedUrl,
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // After a successful sync, the account is added to or updated in the
                        // account manager. Login success is then reported with the account's real
                        // has-password flag; a failure is only logged.
                        mLoginUIController.addOrUpdateAccountManager(accountInfo,
                                new LoginUIController.OnLoginSuccessRunnable() {
                                    @Override
                                    public void run(AccountInfo realAccountInfo) {
                                        onLoginSuccess(realAccountInfo, realAccountInfo.getHasPwd());
                                    }
                                },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        AccountLog.i(TAG, "registerByPhone: fail to add account manager");
                                    }
                                });
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        // If the sync fails, the login screen is started by action name, limited
                        // to this app's own package.
                        Intent service = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
                        service.setPackage(getActivity().getPackageName());
                        startActivity(service);
                    }
                });
    }

    /**
     * An empty sync URL counts as already synced: the success runnable runs at once, on the
     * calling thread, and no task is created. Otherwise the pre step runs on the main thread,
     * polling happens in the background, and onPostExecute picks the success or failure runnable
     * on the main thread.
     */
    private void checkPhoneAccountSynced(final String userSyncedUrl, final Runnable onPreSyncRunnable, final Runnable onSyncSuccessRunnable, final Runnable onSyncFailedRunnable) {
        if (TextUtils.isEmpty(userSyncedUrl)) {
            onSyncSuccessRunnable.run();
            return;
        }
        mSyncAccountTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                onPreSyncRunnable.run();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The timeout is read on the background thread because the RegionConfig call is
                // blocking.
                RegionConfig regionConfig = new RegionConfig(getActivity().getApplicationContext());
                return blockingCheckPhoneAccountSynced(userSyncedUrl, regionConfig.blockingGetCheckSyncTimeout());
            }

            @Override
            protected void onPostExecute(Boolean isCheckSuccess) {
                if (isCheckSuccess) {
                    onSyncSuccessRunnable.run();
                } else {
                    onSyncFailedRunnable.run();
                }
            }
        };
        // Runs on the shared ExecutorUtil executor instead of AsyncTask's default serial one.
        mSyncAccountTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    // Polls the sync url every second until it reports success or the timeout elapses.
    private boolean blockingCheckPhoneAccountSynced(final String userSyncedUrl, long timeoutInMs) {
        // A count of one means the first poll that succeeds releases the waiting await.
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                if (checkAccountUserSynced(userSyncedUrl)) {
                    countDownLatch.countDown();
                }
            }
        };
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        final long POLL_INTERVAL_IN_MS = 1000L;
        // Zero initial delay, so the first poll runs at once and then every 1000 ms. A fixed-rate
        // task never overlaps itself, so a slow request pushes the next poll back. For example, a
        // 5000 ms timeout allows about six polls.
        ScheduledFuture<?> scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(pollTask, 0L,
                POLL_INTERVAL_IN_MS, TimeUnit.MILLISECONDS);
        boolean isCheckSuccess = false;
        try {
            // await returns false when the timeout passes before any success. An interrupt also
            // leaves the result false.
            isCheckSuccess = countDownLatch.await(timeoutInMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            AccountLog.w(TAG, "blockingCheckPhoneAccountSynced", e);
        }
        // Polling stops in every outcome, so a success that arrives after the timeout cannot
        // change the result.
        scheduledFuture.cancel(true);
        scheduledExecutorService.shutdownNow();
        return isCheckSuccess;
    }

    /**
     * Returns true only when the body parses as JSON with code 0. Any exception, such as a network
     * error, a null body, bad JSON or a missing code, is logged and counts as not yet synced, so
     * polling goes on.
     */
    private boolean checkAccountUserSynced(String userSyncedUrl) {
        try {
            ProtocolLogHelper.newRequestLog(userSyncedUrl, HttpMethod.GET).log();
            SimpleRequest.StringContent content = SimpleRequestForAccount.getAsString(userSyncedUrl, null, null, true);
            ProtocolLogHelper.newResponseLog(userSyncedUrl).stringResponseOrNull(content).log();
            // The safe prefix is stripped before the body is parsed as JSON.
            String resultBodyString = XMPassport.removeSafePrefixAndGetRealBody(content);
            if (resultBodyString == null) {
                throw new InvalidResponseException("response content is null");
            }
            JSONObject resultBodyJson =
                    new JSONObject(resultBodyString);
            int code = resultBodyJson.getInt("code");
            if (code == 0) {
                return true;
            } else {
                AccountLog.d(TAG, "code: " + code + (",desc: " + resultBodyJson.optString("description")));
            }
        } catch (Exception e) {
            AccountLog.w(TAG, "checkPhoneAccountSynced", e);
        }
        return false;
    }

    /**
     * needPwd true opens the password page with the params; false registers straight away, passing
     * true for isRecycled.
     */
    protected void registerGivenNeedPwdConfigure(String phoneNum, PhoneTokenRegisterParams params, boolean needPwd) {
        if (needPwd) {
            switchToInputRegPwdFragment(phoneNum, params);
        } else {
            registerByPhone(params, true);
        }
    }

    private void switchToInputRegPwdFragment(String phoneNum, PhoneTokenRegisterParams params) {
        AccountLog.d(TAG, "start to set password");
        // The password page gets the register params, this fragment's arguments and
        // mOnLoginInterface, and is added without replacing the existing fragments.
        InputRegisterPasswordFragment f = InputRegisterPasswordFragment.newInstance(true, params, getArguments(), mOnLoginInterface);
        SystemHelper.addFragment(getActivity(), f, false);
    }

    private void initUserInfo(View accountView, RegisterUserInfo userInfo) {
        // A missing account view or missing user info leaves the dialog's account area as
        // inflated.
        if (accountView == null || userInfo == null) {
            return;
        }
        ImageView phoneIcon = (ImageView) accountView.findViewById(R.id.phone_icon);
        TextView userName = (TextView) accountView.findViewById(R.id.phone_title);
        TextView userIds = (TextView) accountView.findViewById(R.id.phone_summary);
        // The title falls back to the masked user id when userName is empty.
        userName.setText(getString(R.string.passport_registered_phone_user_name,
                !TextUtils.isEmpty(userInfo.userName) ? userInfo.userName : userInfo.maskedUserId));
        userIds.setText(getString(R.string.passport_registered_phone_num, userInfo.phone));
        // The avatar loads asynchronously, so the dialog first shows with the default image.
        downloadUserAvatarAndRefresh(phoneIcon, userInfo.avatarAddress, getResources());
    }

    /**
     * The default avatar is set first, so the view never waits empty. The download runs on the
     * shared executor, and the callback replaces the image only when it gets a non-null bitmap.
     */
    protected void downloadUserAvatarAndRefresh(final ImageView accountImgView, final String avatarUrl, Resources resources) {
        if (accountImgView == null) {
            return;
        }
        setDefaultAvatar(accountImgView);
        if (TextUtils.isEmpty(avatarUrl)) {
            return;
        }
        SimpleFutureTask<Bitmap> simpleFutureTask = new SimpleFutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try {
                    Bitmap bitmap = null;
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        ProtocolLogHelper.newRequestLog(avatarUrl, HttpMethod.GET).log();
                        SimpleRequest.StreamContent content =
                                SimpleRequest.getAsStream(avatarUrl, null, null);
                        ProtocolLogHelper.newResponseLog(avatarUrl).streamResponseOrNull(content).log();
                        // The stream is decoded into a bitmap and then closed.
                        bitmap = BitmapFactory.decodeStream(content.getStream());
                        content.getStream().close();
                    }
                    if (bitmap != null) {
                        // The displayed image is built from the downloaded bitmap by miuix's
                        // createPhoto. The downloaded bitmap is recycled afterwards, and only the
                        // built photo is returned.
                        Bitmap photo = miuix.graphics.BitmapFactory.createPhoto(getActivity(), bitmap);
                        bitmap.recycle();
                        return photo;
                    }
                } catch (IOException e) {
                    AccountLog.e(TAG, "IO error when download avatar", e);
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "access denied when download avatar", e);
                } catch (AuthenticationFailureException e) {
                    AccountLog.e(TAG, "auth failed when download avatar", e);
                }
                // null is returned when the data does not decode or one of the caught errors
                // occurs; the default avatar then stays in place.
                return null;
            }
        }, new SimpleFutureTask.Callback<Bitmap>() {
            @Override
            public void run(SimpleFutureTask<Bitmap> task) {
                try {
                    // Interrupted or failed tasks are only logged, and the image is left
                    // unchanged.
                    Bitmap bitmap = task.get();
                    if (bitmap != null) {
                        accountImgView.setImageBitmap(bitmap);
                    }
                } catch (InterruptedException e) {
                    AccountLog.w(TAG, "downloadUserAvatar", e);
                } catch (ExecutionException e) {
                    AccountLog.w(TAG, "downloadUserAvatar", e);
                }
            }
        });
        ExecutorUtil.getExecutor().submit(simpleFutureTask);
    }

    private void setDefaultAvatar(ImageView imageView) {
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
    }

    protected void blockingSwitchToDefaultLoginFragment() {
        // The switch is handed to blockingForCheckFindDevice like the login query, and keeps the
        // old fragments (false).
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                switchToDefaultLoginFragment(false);
            }
        });
    }

    protected void switchToPhoneTicketLoginFragment(boolean replaceAllOldFragments) {
        PhoneTicketLoginFragment phoneTicketLoginFragment = new PhoneTicketLoginFragment();
        // The new page gets this fragment's own arguments Bundle.
        phoneTicketLoginFragment.setArguments(getArguments());
        SystemHelper.addFragment(getActivity(), phoneTicketLoginFragment, replaceAllOldFragments);
    }

    protected void switchToPasswordLoginFragment(boolean replaceAllOldFragments, boolean hideSmsLogin) {
        PasswordLoginFragment passwordLoginFragment = new PasswordLoginFragment();
        Bundle arguments = getArguments();
        // This writes into the Bundle this fragment also holds, so its own arguments carry the
        // flag afterwards.
        arguments.putBoolean("extra_hide_sms_login", hideSmsLogin);
        passwordLoginFragment.setArguments(arguments);
        SystemHelper.addFragment(getActivity(), passwordLoginFragment, replaceAllOldFragments);
    }

    protected void switchToDefaultLoginFragment(boolean replaceAllOldFragments) {
        int type = getLoginAndRegisterType();
        AccountLog.i(TAG, "switchToDefaultLoginFragment>>>loginAndRegisterType=" + type);
        // Types 1 and 3 open password login with SMS login hidden; any other value opens phone
        // ticket login. For example, type 2 leads to PhoneTicketLoginFragment.
        if (type == 1 || type == 3) {
            switchToPasswordLoginFragment(replaceAllOldFragments, true);
        } else {
            switchToPhoneTicketLoginFragment(replaceAllOldFragments);
        }
    }

    /**
     * Empty hook that subclasses may override; it is called once per query outcome.
     */
    protected void statQueryPhoneUserInfo(boolean success) {
    }

    protected void statLoginByPhone(AccountInfo info, boolean success) {
        // Delegates to the three-argument form with no failure reason.
        statLoginByPhone(info, success, null);
    }

    /** The form of the pages that also report why a login failed (null: no reason given). */
    protected void statLoginByPhone(AccountInfo info, boolean success, String errorCondition) {
    }

    /** Pages with a Next button lock it once their code is spent, until a new one is sent. */
    protected void disableNextBtn() {
    }

    /**
     * Empty hook: it receives the AccountInfo on success and null on every failure path of
     * registerByPhone.
     */
    protected void statRegisterByPhone(AccountInfo info, boolean success) {
    }

}
