/*
 * Lets the user request a verification code for an address and submit it, with the server calls
 * and the final step delegated to an AddressVerifyCodeBehavior taken from the fragment arguments.
 * onCreate reads the arguments and any saved countdown state, onCreateView wires the views, and
 * onViewCreated starts the resend countdown. Send and submit each run an AccountInfoTask whose
 * static source calls the behavior, and both send failures to one handler that may open a captcha
 * check and then send again. The countdown fields survive recreation through saved state, and
 * onDestroyView cancels the tasks and the timer.
 */
package com.xiaomi.account.ui;

import android.content.Context;
import com.xiaomi.account.R;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.account.ColorRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.model.AddressVerifyCodeBehavior;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.AccountUrls;
import com.xiaomi.passport.utils.SystemHelper;

import account.error.CaptchaException;
import common.Logger;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import network.NetworkUtils;
import account.error.ServerException;
import network.ServiceUnavailableException;
import resource.CommonResource;
import metrics.stats.StatTracker;
import task.AccountInfoTask;
import account.risk.LinkTextHelper;
import account.cloud.PassportWebViewIntents;
import account.cloud.ToastUtils;
import security.verify.SecurityVerifyParam;
import security.verify.SecurityVerifyResult;
import security.verify.SimpleSecurityVerifyCallback;

import java.io.IOException;

public class InputAddressVerifyCodeFragment extends SecurityVerifyFragment implements View.OnClickListener {
    private EditText codeInput;
    private TextView sendCodeView;
    private TextView helpView;
    private Button submitButton;

    AddressVerifyCodeBehavior behavior;
    private AccountInfoTask sendCodeTask;
    private AccountInfoTask verifyCodeTask;
    private CountDownTimer countDownTimer;
    /**
     * Length in milliseconds of the next countdown; it starts at one minute, grows by 60000 each
     * time a countdown finishes, and is saved with the instance state.
     */
    private long countDownTotal = 60000;
    /**
     * Milliseconds left in the running countdown, updated on each tick; -1 means none is running,
     * which on restore re-enables the resend view at once.
     */
    private long countDownRemaining = -1;
    private String pageReferer;

    // Reserves room at the end of the input so text does not run under the send-code view.
    private void adjustCodeInputPadding() {
        // Posted so it runs after layout, when sendCodeView has a measured width.
        sendCodeView.post(new Runnable() {
            @Override
            public void run() {
                // The first call stores the input's own end padding in a tag, so later calls add
                // the send view's width to that base and not to padding already enlarged; e.g.
                // base 16 and width 120 give 136, and a later width of 100 gives 116, not 236.
                if (codeInput.getTag(R.id.reserve_padding) == null) {
                    codeInput.setTag(R.id.reserve_padding, codeInput.getPaddingEnd());
                }
                int paddingStart = codeInput.getPaddingStart();
                int paddingTop = codeInput.getPaddingTop();
                int paddingBottom = codeInput.getPaddingBottom();
                Integer paddingEnd = (Integer) codeInput.getTag(R.id.reserve_padding);
                int realPadding = paddingEnd + sendCodeView.getWidth();
                codeInput.setPadding(paddingStart, paddingTop, realPadding, paddingBottom);
            }
        });
    }

    /**
     * onCreate dereferences the arguments and the behavior without null checks, so both keys must
     * be set, as done here.
     */
    public static InputAddressVerifyCodeFragment newInstance(String pageReferer, AddressVerifyCodeBehavior behavior) {
        InputAddressVerifyCodeFragment fragment = new InputAddressVerifyCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("address_verify_behavior", behavior);
        args.putString("page_referer", pageReferer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared failure path for both sending and checking the code; any running security check is
     * finished first so a new one can start. Captcha errors open a captcha check built from the
     * exception, pass-through server errors go to their handler, and anything else shows a generic
     * failure toast.
     */
    private void handleVerifyError(Throwable error) {
        finishSecurityVerify();
        if (error instanceof CaptchaException) {
            CaptchaException exception = (CaptchaException) error;
            beginSecurityVerify(exception.getCaptchaType(),
                new SecurityVerifyParam.SecurityVerifyParamBuilder()
                    .setCaptchaUrlParts(AccountConstants.MAN_MACHINE_ACTION, exception.getCaptchaUrl(), AccountUrls.antispamVoiceCodeUrl)
                    .setManMachineAction(behavior.channel)
                    .build(),
                new SimpleSecurityVerifyCallback() {
                    @Override
                    public void onVerifySuccess(SecurityVerifyResult verifyResult) {
                        // Once the captcha passes, a new send request is made with the captcha
                        // results, even when the failure came from checking the code.
                        requestVerifyCode(verifyResult.captchaInputValue, verifyResult.captchaIconKey, verifyResult.verifyToken);
                    }
                }
            );
        } else if (error instanceof InvalidResponseException){
            PassThroughErrorInfo passThroughErrorInfo = ((InvalidResponseException) error).getPassThroughErrorInfo();
            if (passThroughErrorInfo != null) {
                PassThroughErrorHandler.handle(getActivity(), passThroughErrorInfo);
            } else {
                ToastUtils.showToast(StringIds.request_failed);
            }
        } else {
            ToastUtils.showToast(StringIds.request_failed);
        }
    }

    /**
     * A plain send carries no captcha data; only the captcha retry fills these arguments.
     */
    private void sendVerifyCode() {
        requestVerifyCode(null, null, null);
    }

    private void requestVerifyCode(String ticket, String captchaInputValue, String verifyToken) {
        // Without a network the request is skipped with a toast and a log entry, and no loading
        // dialog is shown.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(CommonResource.network_unavailable);
            Logger.warn("InputAddressVerifyCodeFragment", "network not available, skip load");
            return;
        }

        // Only one send task is kept; an earlier one is cancelled before the field is replaced.
        if (sendCodeTask != null) {
            sendCodeTask.cancel();
        }
        showLoadingDialog();
        sendCodeTask = new AccountInfoTask(new SendVerifyCodeTask(getContext(), behavior, ticket, captchaInputValue, verifyToken),
            new AccountInfoTask.AccountInfoCallback<Void>() {
                @Override
                public void run(Void r) {
                    dismissLoadingDialog();
                    // On success the resend view is locked for the current countDownTotal, e.g. 60
                    // s on the first countdown and 120 s once one has finished.
                    startCountDown(countDownTotal);
                    // The summary is HTML; it is reduced to plain text for the toast, while
                    // onCreateView shows it with links.
                    ToastUtils.showText(Html.fromHtml(behavior.summary).toString());
                }
            },
            new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable error) {
                    dismissLoadingDialog();
                    handleVerifyError(error);
                }
            }
        );
        sendCodeTask.start();
    }

    /**
     * A zero or negative length, such as the -1 restored when no countdown was running, re-enables
     * the resend view and starts no timer.
     */
    private void startCountDown(long millisInFuture) {
        boolean enableResend = millisInFuture <= 0;
        updateSendVerifyCodeTv(enableResend);
        if (enableResend) {
            return;
        }
        // Only one timer may drive the send view's text, so an earlier one is stopped first.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countDownRemaining = millisUntilFinished;
                // Shows whole seconds by integer division, so 59500 ms left reads as 59.
                sendCodeView.setText(String.format("%s (%d)", getContext().getString(StringIds.resend_code), countDownRemaining / 1000));
                // The label's width changes with the number, so the input's end padding is
                // recomputed.
                adjustCodeInputPadding();
            }

            @Override
            public void onFinish() {
                // Each further resend waits one minute longer.
                countDownTotal += 60000;
                // Marking no countdown here means state saved after the finish restores with
                // resend enabled.
                countDownRemaining = -1;
                updateSendVerifyCodeTv(true);
            }
        };
        countDownTimer.start();
    }

    private void verifyCode() {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(CommonResource.network_unavailable);
            Logger.warn("InputAddressVerifyCodeFragment", "network not available, skip load");
            return;
        }

        String verifyCode = codeInput.getText().toString();
        // An empty code is rejected locally before any request is made.
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(StringIds.empty_verify_code);
            return;
        }

        // The soft keyboard is hidden before the loading dialog appears.
        SystemHelper.toggleSoftInput(getContext(), submitButton, false);
        if (verifyCodeTask != null) {
            verifyCodeTask.cancel();
        }

        showLoadingDialog();
        // The check's untyped result is handed unchanged to the behavior's onVerifySuccess
        // together with the host activity.
        verifyCodeTask = new AccountInfoTask(new CheckVerifyCodeTask(getContext(), behavior, verifyCode),
            new AccountInfoTask.AccountInfoCallback() {
                @Override
                public void run(Object r) {
                    dismissLoadingDialog();
                    behavior.onVerifySuccess(getActivity(), r);
                }
            },
            new AccountInfoTask.AccountInfoErrorCallback() {
                @Override
                public void run(Throwable error) {
                    dismissLoadingDialog();
                    handleVerifyError(error);
                }
            });
        verifyCodeTask.start();
    }

    /**
     * Static so it holds no reference to the fragment; it only forwards the stored arguments to
     * the behavior's send call and returns null for Void.
     */
    private static class SendVerifyCodeTask implements AccountInfoTask.AccountInfoSource<Void> {
        public final Context context;
        public final AddressVerifyCodeBehavior behavior;

        public final String ticket;
        public final String captchaInputValue;
        public final String verifyToken;

        public SendVerifyCodeTask(Context context, AddressVerifyCodeBehavior behavior,
                                  String ticket, String captchaInputValue, String verifyToken) {
            this.context = context;
            this.behavior = behavior;
            this.ticket = ticket;
            this.captchaInputValue = captchaInputValue;
            this.verifyToken = verifyToken;
        }

        @Override
        public Void run() throws ServerException, InvalidResponseException,
                ServiceUnavailableException, IOException, CaptchaException, AccessDeniedException {
            behavior.sendVerifyCode(context, ticket, captchaInputValue, verifyToken);
            return null;
        }
    }

    /**
     * Checks the typed code against the behavior's own address and returns whatever verifyAndBind
     * returns.
     */
    private static class CheckVerifyCodeTask implements AccountInfoTask.AccountInfoSource {
        public final Context context;
        public final AddressVerifyCodeBehavior behavior;

        public final String verifyCode;

        public CheckVerifyCodeTask(Context context, AddressVerifyCodeBehavior behavior,
                                   String verifyCode) {
            this.context = context;
            this.behavior = behavior;
            this.verifyCode = verifyCode;
        }

        @Override
        public Object run() throws ServerException, InvalidResponseException,
                ServiceUnavailableException, IOException, CaptchaException, AccessDeniedException {
            return behavior.verifyAndBind(context, behavior.address, verifyCode);
        }
    }

    /**
     * Disabling only changes the enabled state, since the countdown text is written by onTick;
     * enabling also resets the label and recomputes the padding for its new width.
     */
    private void updateSendVerifyCodeTv(boolean enableResend) {
        sendCodeView.setEnabled(enableResend);
        if (enableResend) {
            sendCodeView.setText(getContext().getString(StringIds.send_verify_code));
            adjustCodeInputPadding();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity, and each action is followed by a click event with its own
        // id.
        if (view == sendCodeView) {
            sendVerifyCode();
            StatTracker.getInstance().track("click", "593.103.0.1.27200");
        } else if (view == helpView) {
            startActivity(PassportWebViewIntents.createWebViewIntentForUrl(getContext(), behavior.helpUrl));
            StatTracker.getInstance().track("click", "593.103.0.1.27202");
        } else if (view == submitButton) {
            verifyCode();
            StatTracker.getInstance().track("click", "593.103.0.1.27201");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved countdown values are restored first, defaulting to no countdown and the current
        // total when the keys are absent.
        if (savedInstanceState != null) {
            countDownRemaining = savedInstanceState.getLong("save_state_count_down", -1);
            countDownTotal = savedInstanceState.getLong("save_state_count_down_total",
                countDownTotal);
        }

        Bundle args = getArguments();
        behavior = args.getParcelable("address_verify_behavior");
        // A missing referer is reported as "unknown" in the view event, which also records the
        // behavior's class name.
        pageReferer = args.getString("page_referer", "unknown");
        StatTracker.getInstance().track("view", "593.103.0.1.27199",
            "ref_tip", pageReferer, "category", behavior.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.input_address_verify_code, container, false);
        // Only under LoginActivity is the root given the login background color.
        if (getActivity() != null && getActivity() instanceof LoginActivity) {
            root.setBackgroundColor(getResources().getColor(ColorRes.login_background));
        }

        codeInput = (EditText) root.findViewById(IdRes.verify_code_input);
        // The behavior's title serves as the input hint.
        codeInput.setHint(behavior.title);

        sendCodeView = (TextView) root.findViewById(IdRes.send_verify_code);
        sendCodeView.setOnClickListener(this);
        TextView summaryView = (TextView) root.findViewById(IdRes.summary);
        LinkTextHelper.setLinkedText(summaryView, behavior.summary, null);
        // Sets the initial end padding; it is recomputed whenever the send view's label changes.
        adjustCodeInputPadding();

        helpView = (TextView) root.findViewById(IdRes.help);
        helpView.setOnClickListener(this);

        submitButton = (Button) root.findViewById(IdRes.submit);
        submitButton.setOnClickListener(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Pending tasks and the timer are cancelled and cleared when the views go away, and any
        // open security check is finished.
        if (sendCodeTask != null) {
            sendCodeTask.cancel();
            sendCodeTask = null;
        }

        if (verifyCodeTask != null) {
            verifyCodeTask.cancel();
            verifyCodeTask = null;
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        finishSecurityVerify();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both values lets a recreated fragment resume the remaining wait and keep the
        // longer total built up by earlier countdowns.
        outState.putLong("save_state_count_down", countDownRemaining);
        outState.putLong("save_state_count_down_total", countDownTotal);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh view starts a full countdown of countDownTotal, so resend is locked at first; a
        // restored view resumes from countDownRemaining, or unlocks at once if it was -1.
        startCountDown(savedInstanceState != null ? countDownRemaining : countDownTotal);
    }
}
