/*
 * Shows a non-cancelable password dialog for the account already on the device and takes it
 * through two stages: the password (with optional captcha or security verification) and, when the
 * server asks for one, a step-2 code. The dialog is built in onCreateView and shown in
 * onViewCreated, and its buttons are wired in onShow. The positive button calls submitLogin, which
 * picks the stage by whether step1Token is set. loginWithPassword and loginWithStep2 each run at
 * most one task at a time through LoginTaskFactory, and their callbacks turn failures into error
 * dialogs or switch stage through updateSections. While a step-2 token is pending, onStop posts a
 * notification that relaunches the activity, and onCreate cancels it.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.passport.AccountUrls;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.uicontroller.LoginFutures.PasswordCallback;
import com.xiaomi.passport.uicontroller.LoginFutures.PasswordTask;
import com.xiaomi.passport.uicontroller.LoginFutures.Step2Callback;
import com.xiaomi.passport.uicontroller.LoginFutures.Step2Task;
import com.xiaomi.passport.uicontroller.LoginTaskFactory;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.widget.CaptchaView;
import com.xiaomi.passport.widget.PasswordView;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import miuix.appcompat.app.AlertDialog;

import account.cloud.IntentUtils;
import account.cloud.LoginIntentHelper;
import account.cloud.NotificationChannelHelper;

import account.error.AuthException;
import account.error.CaptchaException;
import account.error.DeviceIdException;
import account.error.HttpException;
import account.error.UserNotFoundException;
import account.error.ServerResponseException;
import account.error.Step2Exception;
import account.error.VerificationException;

import common.Logger;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import app.ui.ArrayIds;

import security.verify.SecurityVerifyCallback;
import security.verify.SecurityVerifyParam;
import security.verify.SecurityVerifyResult;

/**
 * The builder passes null click listeners for every button, and onShow, from
 * DialogInterface.OnShowListener, installs the real ones, so the positive button can validate
 * input and start requests itself.
 */
public class QuickLoginByPasswordFragment extends QuickLoginBaseFragment
        implements DialogInterface.OnShowListener {
    private static final String TAG = "QuickLoginByPasswordFragment";

    /**
     * The same id is used by onStop's notify and onCreate's cancel, so a newer notification
     * replaces the older one and one cancel removes it.
     */
    private static final int NOTIFICATION_ID_SECOND_VERIFY = 1000;

    /**
     * Taken from the "title" argument and put back by updateSections whenever the dialog returns
     * to the password stage.
     */
    protected String title2;

    private AlertDialog dialog2;

    private View dialogView;
    private View step2Area;
    /**
     * Holds the password area view; updateSections hides it while the step-2 area is shown.
     */
    private View isBackAllowed;
    private PasswordView passwordView;
    private CaptchaView captchaView;
    private CheckBox trustCheckBox;
    protected EditText step2CodeInput;

    /**
     * Non-null while a request may still be running; the callbacks reset it in their finally
     * blocks and onDestroy cancels it.
     */
    private PasswordTask passwordLoginTask;
    private Step2Task step2LoginTask;

    private Account account2;

    /**
     * A non-null value means the step-2 stage is active. It is set from arguments or from a
     * VerificationException and cleared by onLoginSuccess; the volatile fields are read when
     * building step-2 params and in onStop.
     */
    private volatile String step1Token;
    private volatile MetaLoginData metaLoginData;

    // step1 data
    private String captchaUrl;
    private String initialPassword;
    private boolean returnStsUrl;

    /**
     * account2 is read before the null-arguments check, so createDialog can still show the account
     * name when no arguments were passed.
     */
    private void loadArguments() {
        AccountManagerHelper accountManagerHelper = AccountManagerHelper
                .get(getActivity());
        account2 = accountManagerHelper.getAccount();
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        step1Token = args.getString("extra_step1_token");
        returnStsUrl = args.getBoolean("return_sts_url", false);
        title2 = args.getString("title", getString(com.xiaomi.account.StringIds.quick_login_title));
        initialPassword = args.getString("password", "");
        captchaUrl = args.getString("captcha_url");

        String sign = args.getString("extra_sign");
        String qs = args.getString("extra_qs");
        String callback = args.getString("extra_callback");
        // Login data is built only when all three extras are present; with any one missing,
        // metaLoginData keeps its previous value.
        if (sign != null && qs != null && callback != null) {
            metaLoginData = new MetaLoginData(sign, qs, callback);
        }
    }

    @Override
    protected boolean requiresSecondVerify() {
        return true;
    }

    /**
     * Returns without doing anything while an earlier password task is still running, so repeated
     * taps on OK start only one request.
     */
    protected void loginWithPassword(String name, String password, String securityToken,
            String captcha, String sid) {
        Activity activity = checkActivity();
        if (activity == null || (passwordLoginTask != null && !passwordLoginTask.isDone())) {
            Logger.log(TAG, "password login has not finished");
            return;
        }
        // Reset so that only a failure of this attempt can set it, through the stsFailed flags
        // below.
        showServiceId = false;

        showLoadingDialog(getString(com.xiaomi.account.StringIds.logging_in));

        String deviceId = com.xiaomi.passport.utils.DeviceIdHelper.getDeviceId();

        PasswordLoginParams param = new PasswordLoginParams.Builder()
                .setUserId(name)
                .setSecurityToken(securityToken)
                .setCaptchaCode(captcha)
                .setCaptchaIck(captchaView.getCaptchaIck())
                .setPassword(password)
                .setServiceId(sid)
                .setReturnStsUrl(returnStsUrl)
                .setDeviceId(deviceId)
                .build();

        // Runs when the task completes. It dismisses the loading dialog first and stops early if
        // the activity is gone, because every error path below needs it.
        PasswordCallback callback = new PasswordCallback() {
            @Override
            protected void onResult(PasswordTask Passwordfuture) {
                dismissLoadingDialog();

                Activity activity = checkActivity();
                if (activity == null) {
                    Logger.log(TAG, "attached activity finished");
                    return;
                }

                // -1 means no error dialog. The captcha, pass-through, step-2 and risk branches
                // leave it at -1 because they show their own UI.
                int explanationId = -1;
                try {
                    AccountInfo result = Passwordfuture.get();
                    onLoginSuccess(result);
                } catch (InterruptedException e) {
                    Logger.log(TAG, "interrupted", e);
                    explanationId = com.xiaomi.account.StringIds.error_unknown;
                } catch (ExecutionException e) {
                    // Rethrows the cause as its own exception type. SSLHandshakeException is
                    // caught before SSLException, and both before IOException, because each is a
                    // subclass of the next and a wider catch first would hide them.
                    try {
                        Passwordfuture.interpretExecutionException(e);
                    } catch (SSLHandshakeException exception) {
                        Logger.log(TAG, "system time error", exception);
                        explanationId = com.xiaomi.account.StringIds.error_system_time;
                    } catch (SSLException exception) {
                        Logger.log(TAG, "network error", exception);
                        explanationId = com.xiaomi.account.StringIds.error_ssl;
                    } catch (IOException exception) {
                        Logger.log(TAG, "network error", exception);
                        explanationId = com.xiaomi.account.StringIds.error_network;
                        if (exception instanceof HttpException) {
                            // Only an HttpException carries stsFailed; other IOExceptions leave
                            // showServiceId false.
                            showServiceId = ((HttpException) exception).stsFailed;
                        }
                    } catch (CaptchaException exception) {
                        Logger.log(TAG, "need captcha", exception);
                        // No error dialog here: verification starts, and on success
                        // verifySecurity's callback submits again with the verify token.
                        verifySecurity(exception.getCaptchaUrl(), exception.getCaptchaType());
                    } catch (UserNotFoundException exception) {
                        Logger.log(TAG, "nonExist user name", exception);
                        explanationId = com.xiaomi.account.StringIds.error_non_exist_user;
                    } catch (InvalidResponseException exception) {
                        Logger.log(TAG, "invalid response", exception);
                        PassThroughErrorInfo passThroughErrorInfo = exception.getPassThroughErrorInfo();
                        if (passThroughErrorInfo != null) {
                            String title = getString(com.xiaomi.account.StringIds.pass_through_error_title);
                            PassThroughErrorHandler.handle(activity, passThroughErrorInfo, new PassThroughErrorInfo.PassThroughErrorInfoBuilder().setTitle(title).build());
                        } else {
                            explanationId = com.xiaomi.account.StringIds.error_server;
                            showServiceId = exception.stsFailed;
                        }
                    } catch (AccessDeniedException exception) {
                        Logger.log(TAG, "access denied", exception);
                        explanationId = com.xiaomi.account.StringIds.error_access_denied;
                        showServiceId = exception.stsFailed;
                    } catch (AuthException exception) {
                        Logger.log(TAG, "wrong password", exception);
                        // The pass token is given to verifySecurity as its URL, which returns at
                        // once if it is empty; the wrong-password dialog is shown in either case.
                        verifySecurity(exception.getPassToken(), "captcha");
                        explanationId = com.xiaomi.account.StringIds.error_wrong_password;
                    } catch (VerificationException exception) {
                        Logger.log(TAG, "need step2 login", exception);
                        // In verify-only mode, reaching step 2 means the password was accepted, so
                        // the login finishes with just the account name as userId and skips the
                        // step-2 stage.
                        if (verifyOnly) {
                            AccountInfo result = new AccountInfo.Builder()
                                    .userId(account2.name)
                                    .build();
                            finishLogin(result);
                            return;
                        }
                        // Storing the token switches the stage: updateSections shows the step-2
                        // fields, and the next OK goes to loginWithStep2 with this token and login
                        // data.
                        step1Token = exception.getToken();
                        metaLoginData = exception.getLoginData();
                        updateSections();
                    } catch (ServerResponseException exception) {
                        Logger.log(TAG, "need notification", exception);
                        handleAccountAuthRisk(exception, sid);
                    } catch (DeviceIdException exception) {
                        Logger.log(TAG, "illegal device id ", exception);
                        explanationId = com.xiaomi.account.StringIds.error_illegal_device_id;
                    } catch (RemoteException exception) {
                        Logger.log(TAG, "remote exception", exception);
                        explanationId = com.xiaomi.account.StringIds.error_unknown;
                    }
                } finally {
                    // Runs on every path, including the early return in the verify-only branch, so
                    // a new password attempt can always start afterwards.
                    passwordLoginTask = null;
                }

                if (explanationId != -1) {
                    showErrorDialog(activity, getString(explanationId));
                }
            }
        };

        passwordLoginTask = LoginTaskFactory.getInstance(activity)
                .passwordLogin(param, callback);
    }

    /**
     * Works like loginWithPassword but sends the stored step1Token and metaLoginData with the
     * entered code and the trust-device choice.
     */
    protected void loginWithStep2(String name, String step2Code, boolean trustDevice, String sid) {
        Activity activity = checkActivity();
        if (activity == null) {
            Logger.log(TAG, "loginByStep2>>>activity == null");
            return;
        }
        if (step2LoginTask != null && !step2LoginTask.isDone()) {
            Logger.log(TAG, "step2 login has not finished");
            return;
        }
        showServiceId = false;

        showLoadingDialog(getString(com.xiaomi.account.StringIds.logging_in));

        Step2LoginParams param = new Step2LoginParams.Builder()
                .setUserId(name)
                .setServiceId(sid)
                .setStep1Token(step1Token)
                .setMetaLoginData(metaLoginData)
                .setTrust(trustDevice)
                .setStep2Code(step2Code)
                .build();

        Step2Callback callback = new Step2Callback() {
            @Override
            protected void call(Step2Task Step2future) {
                dismissLoadingDialog();

                Activity activity = checkActivity();
                if (activity == null) {
                    Logger.log(TAG, "attached activity finished");
                    return;
                }

                // The error mapping differs from the password stage: there are no SSLException,
                // captcha, verification or risk cases, and a wrong code arrives as Step2Exception.
                // step1Token is left unchanged, so the dialog stays in the step-2 stage for
                // another try.
                int explanationId = -1;
                try {
                    AccountInfo result = Step2future.get();
                    onLoginSuccess(result);
                } catch (InterruptedException e) {
                    Logger.log(TAG, "interrupted", e);
                    explanationId = com.xiaomi.account.StringIds.error_unknown;
                } catch (ExecutionException e) {
                    try {
                        Step2future.interpretExecutionException(e);
                    } catch (SSLHandshakeException exception) {
                        Logger.log(TAG, "system time error", exception);
                        explanationId = com.xiaomi.account.StringIds.error_system_time;
                    } catch (IOException exception) {
                        Logger.log(TAG, "network error", exception);
                        explanationId = com.xiaomi.account.StringIds.error_network;
                        if (exception instanceof HttpException) {
                            showServiceId = ((HttpException) exception).stsFailed;
                        }
                    } catch (UserNotFoundException exception) {
                        Logger.log(TAG, "nonExist user name", exception);
                        explanationId = com.xiaomi.account.StringIds.error_non_exist_user;
                    } catch (InvalidResponseException exception) {
                        Logger.log(TAG, "invalid response", exception);
                        PassThroughErrorInfo passThroughErrorInfo = exception.getPassThroughErrorInfo();
                        if (passThroughErrorInfo != null) {
                            String title = getString(com.xiaomi.account.StringIds.pass_through_error_title);
                            PassThroughErrorHandler.handle(activity, passThroughErrorInfo, new PassThroughErrorInfo.PassThroughErrorInfoBuilder().setTitle(title).build());
                        } else {
                            explanationId = com.xiaomi.account.StringIds.error_server;
                            showServiceId = exception.stsFailed;
                        }
                    } catch (AccessDeniedException exception) {
                        Logger.log(TAG, "access denied", exception);
                        explanationId = com.xiaomi.account.StringIds.error_access_denied;
                        showServiceId = exception.stsFailed;
                    } catch (AuthException exception) {
                        Logger.log(TAG, "wrong password", exception);
                        explanationId = com.xiaomi.account.StringIds.error_wrong_password;
                    } catch (DeviceIdException exception) {
                        Logger.log(TAG, "illegal device id ", exception);
                        explanationId = com.xiaomi.account.StringIds.error_illegal_device_id;
                    } catch (Step2Exception exception) {
                        Logger.log(TAG, "wrong step2 code", exception);
                        explanationId = com.xiaomi.account.StringIds.error_wrong_step2_code;
                    } catch (RemoteException exception) {
                        Logger.log(TAG, "remote exception", exception);
                        explanationId = com.xiaomi.account.StringIds.error_unknown;
                    }
                } finally {
                    // Cleared on every path so that another step-2 attempt can start.
                    step2LoginTask = null;
                }

                if (explanationId != -1) {
                    showErrorDialog(activity, getString(explanationId));
                }
            }
        };

        step2LoginTask = LoginTaskFactory.getInstance(activity).step2Login(param, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are loaded before the views exist, because createDialog and updateSections
        // read account2, initialPassword, title2 and step1Token.
        loadArguments();

        // cancel notification (if any)
        NotificationManager nm = (NotificationManager) getActivity()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes a notification posted by an earlier onStop, since the user is back in the login
        // flow.
        nm.cancel(NOTIFICATION_ID_SECOND_VERIFY);
    }

    /**
     * Setting dialog2 to null makes onShow and onSaveInstanceState skip it. Dismissing also runs
     * the dismiss listener, which finishes the activity.
     */
    private void dismissDialog() {
        dismissLoadingDialog();
        if (dialog2 != null) {
            dialog2.dismiss();
            dialog2 = null;
        }
    }

    /**
     * Must run before verifySecurity and updateSections, which use captchaView, step2Area and
     * dialog2. The dialog cannot be cancelled, so it closes only through the cancel button or
     * code, and any dismissal finishes the activity.
     */
    private void createDialog() {
        dialogView = View.inflate(getActivity(), com.xiaomi.account.LayoutRes.quick_login_dialog, null);
        TextView messageView = (TextView) dialogView.findViewById(com.xiaomi.account.IdRes.account_message);
        messageView.setText(getString(com.xiaomi.account.StringIds.quick_login_account_message, account2.name));

        passwordView = (PasswordView) dialogView.findViewById(com.xiaomi.account.IdRes.password_view);
        passwordView.setPassword(initialPassword);

        captchaView = (CaptchaView) dialogView.findViewById(com.xiaomi.account.IdRes.captcha_view);

        isBackAllowed = dialogView.findViewById(com.xiaomi.account.IdRes.password_area);
        step2Area = dialogView.findViewById(com.xiaomi.account.IdRes.step2_area);
        step2CodeInput = (EditText) dialogView.findViewById(com.xiaomi.account.IdRes.step2_code);
        trustCheckBox = (CheckBox) dialogView.findViewById(com.xiaomi.account.IdRes.trust_device);

        dialog2 = new AlertDialog.Builder(requireActivity(), ArrayIds.alert_dialog_theme)
                .setCancelable(false)
                .setTitle(title2)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(com.xiaomi.account.StringIds.quick_login_cancel, null)
                .setNegativeButton(com.xiaomi.account.StringIds.switch_login, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finishActivity();
                    }
                }).setOnShowListener(this).create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This order matters: the views must exist before verifySecurity and updateSections.
        // verifySecurity does nothing if no captcha_url argument was given.
        createDialog();
        verifySecurity(captchaUrl, "captcha");
        updateSections();
        // The visible UI is the dialog, so the fragment returns an empty container.
        return new FrameLayout(getActivity());
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled with interruption before the dialog is dismissed, so a late callback
        // finds no activity and returns.
        if (passwordLoginTask != null) {
            passwordLoginTask.cancel(true);
            passwordLoginTask = null;
        }
        if (step2LoginTask != null) {
            step2LoginTask.cancel(true);
            step2LoginTask = null;
        }

        dismissDialog();
        super.onDestroy();
    }

    @Override
    protected void onLoginSuccess(AccountInfo result) {
        // login succeeded, so we can clear step1 data
        step1Token = null;
        metaLoginData = null;
        super.onLoginSuccess(result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (dialog2 != null) {
            // The dialog's saved state is merged into the fragment's bundle, and
            // onViewStateRestored hands the same bundle back to the dialog.
            outState.putAll(dialog2.onSaveInstanceState());
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (dialog2 == null) {
            Logger.log(TAG, "setQuickLoginDialogButtonListener>>>dialog is null");
            return;
        }

        Window window = dialog2.getWindow();

        // FLAG_SECURE keeps the password dialog out of screenshots and screen recordings.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        IntentUtils.setHideOverlayWindows(dialog2.getWindow());

        // The soft keyboard is hidden first; a null verify token means this is a plain submit, not
        // a retry after verification.
        dialog2.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemHelper.toggleSoftInput(getContext(), passwordView.getPasswordExitText(), false);
                submitLogin(null);
            }
        });
        dialog2.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing runs the dismiss listener from createDialog, so cancel also finishes
                // the activity.
                dialog2.dismiss();
            }
        });
        // Opens the full login screen in a new task; this dialog is not dismissed here.
        dialog2.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SystemHelper.toggleSoftInput(getActivity(), dialogView, false);
                        Activity activity = checkActivity();
                        if (activity == null) {
                            return;
                        }
                        Intent intent = LoginIntentHelper.createLoginIntent(activity);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only while the step-2 stage is pending: the notification lets the user return and finish
        // step 2 later.
        if (step1Token != null) {
            FragmentActivity activity = getActivity();
            // Relaunches the same activity class with the service id, the token and the three
            // login-data fields, using the same extra keys that loadArguments reads.
            Intent notifyIntent = new Intent(activity, activity.getClass());
            notifyIntent.putExtra("service_id", serviceId);
            notifyIntent.putExtra("extra_step1_token", step1Token);
            notifyIntent.putExtra("extra_sign", metaLoginData.sign);
            notifyIntent.putExtra("extra_qs", metaLoginData.qs);
            notifyIntent.putExtra("extra_callback", metaLoginData.callback);

            // With request code 0 and FLAG_UPDATE_CURRENT, each onStop reuses one PendingIntent
            // and replaces its extras with the latest token; FLAG_IMMUTABLE stops other apps from
            // changing the intent.
            PendingIntent pi = PendingIntent.getActivity(activity, 0, notifyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Notification notification = NotificationChannelHelper
                    .createNotificationBuilder(activity)
                    .setAutoCancel(false)
                    .setSmallIcon(android.R.drawable.stat_sys_warning)
                    .setContentIntent(pi)
                    .setContentTitle(getString(com.xiaomi.account.StringIds.second_verify_notification_title))
                    .setContentText(getString(com.xiaomi.account.StringIds.second_verify_notification_content))
                    .setPriority(Notification.PRIORITY_HIGH).build();

            NotificationManager nm = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID_SECOND_VERIFY, notification);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = checkActivity();
        if (activity == null) {
            return;
        }
        // Showing the dialog runs onShow, which wires the buttons; it is skipped if the activity
        // is already gone.
        dialog2.show();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Activity activity = checkActivity();
        // The dialog is restored only when a saved bundle exists, which happens after recreation,
        // not on first creation.
        if (savedInstanceState == null || activity == null) {
            return;
        }
        dialog2.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * step1Token picks the stage: null shows the password area with title2, and non-null shows the
     * step-2 area with the step-2 title.
     */
    protected void updateSections() {
        if (step1Token == null) {
            step2Area.setVisibility(View.GONE);
            isBackAllowed.setVisibility(View.VISIBLE);
            dialog2.setTitle(title2);
        } else {
            isBackAllowed.setVisibility(View.GONE);
            step2Area.setVisibility(View.VISIBLE);
            dialog2.setTitle(com.xiaomi.account.StringIds.step2_login_title);
        }
    }

    private void verifySecurity(final String url, String type) {
        // A null or empty URL means no verification is needed, so callers can pass optional
        // values.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Builds the captcha URL from the base URL, the given part and the voice-code URL, with
        // the action "pwd-login".
        SecurityVerifyParam securityVerifyParam = new SecurityVerifyParam.SecurityVerifyParamBuilder()
                .setCaptchaUrlParts(AccountUrls.BASE_URL, url, AccountUrls.loginVoiceCodeUrl)
                .setManMachineAction("pwd-login").build();
        SecurityVerifyCallback callback = new SecurityVerifyCallback() {
            @Override
            public void onVerifySuccess(SecurityVerifyResult result) {
                // A successful check submits again with the verify token, which loginWithPassword
                // sends as the security token.
                submitLogin(result.verifyToken);
            }
        };

        beginSecurityVerify(type, securityVerifyParam, callback, captchaView);
    }

    private void submitLogin(String verifyToken) {
        // The stage is chosen the same way as in updateSections, so the visible fields always
        // match the request that gets sent.
        if (step1Token == null) {
            String password = passwordView.getPassword();
            if (TextUtils.isEmpty(password)) {
                passwordView.setError(getString(com.xiaomi.account.StringIds.error_empty_password));
                return;
            }
            String captchaCode = null;
            // A captcha code is read only while the captcha view is visible. If it is hidden,
            // captchaCode stays null and is sent as null; if it is visible but empty, the submit
            // stops without an error message.
            if (captchaView.getVisibility() == View.VISIBLE
                    && TextUtils.isEmpty(captchaCode = captchaView.getCaptchaCode())) {
                return;
            }
            loginWithPassword(account2.name, password, verifyToken, captchaCode, serviceId);
        } else {
            String step2Code = step2CodeInput.getText().toString();
            boolean trustDevice = trustCheckBox.isChecked();
            // An empty step-2 code shows an error on the input and sends no request; the trust
            // checkbox value is used only when a request is sent.
            if (TextUtils.isEmpty(step2Code)) {
                step2CodeInput.setError(getString(com.xiaomi.account.StringIds.error_empty_step2_code));
            } else {
                loginWithStep2(account2.name, step2Code, trustDevice, serviceId);
            }
        }
    }
}
