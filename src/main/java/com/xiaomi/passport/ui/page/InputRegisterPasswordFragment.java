/*
 * Collects a new password twice, validates the pair and registers a phone account with it.
 * newInstance packs the phone-token register parameters and the one-step flag into the fragment
 * arguments, and onCreate reads them back. onCreateView wires both password fields and the confirm
 * button. A confirm click runs checkPassword, then onRegisterByPhone starts an asynchronous
 * registration; its task and callback are kept in fields so onDestroyView can cancel it. The inner
 * callback records stats, dismisses the loading dialog shown at submit, and either finishes the
 * activity with the account or reports the failure.
 */
package com.xiaomi.passport.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.internal.util.SysHelper;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.LoginFailedReasonHolder;
import com.xiaomi.passport.ui.view.EditTextGroupView;
import com.xiaomi.passport.uicontroller.CheckSnsLoginTask;
import com.xiaomi.passport.uicontroller.SNSLoginController;

import login.callback.ContextSidRegisterCallback;

import common.Logger;

import resource.CommonResource;
import resource.LayoutIds;
import resource.ResourceIds;

/**
 * Handles clicks itself, but onClick only acts on the confirm button.
 */
public class InputRegisterPasswordFragment extends BaseLoginFragment implements View.OnClickListener {
    private static final String KEY_IS_ONE_STEP_LOGIN = "is_one_step_login";
    private static final String KEY_PHONE_REGISTER_PARAMS = "activator_phone_register_params";
    private static final String TAG = "InputRegisterPasswordFragment";
    private Button mConfirmBtn;
    private EditTextGroupView mConfirmPasswordView;
    private boolean mIsOneStepLogin;
    private TextView mPasswordInvalidPromptMsg;
    private EditTextGroupView mPasswordView;
    /**
     * Template parameters from the arguments; each submit derives a fresh set from them with the
     * typed password added.
     */
    private PhoneTokenRegisterParams mPhoneTokenRegisterParams;
    /**
     * Kept so onDestroyView can cancel an in-flight registration.
     */
    private CheckSnsLoginTask mRegisterFutureTask;
    private ContextSidRegisterCallback mRegisterPhoneUserInfoCallback;

    @Override
    protected String getLoginTypeStatName() {
        return "注册设置密码";
    }

    @Override
    protected BaseFragment.StatParams getStatParams() {
        return new BaseFragment.StatParams("注册设置密码页面", null);
    }

    /**
     * The caller's bundle is copied in first, so the two keys written after it override any
     * same-named entries. A null bundle yields arguments holding only these two keys.
     */
    public static InputRegisterPasswordFragment newInstance(PhoneTokenRegisterParams phoneTokenRegisterParams, Bundle bundle, boolean isOneStepLogin) {
        InputRegisterPasswordFragment inputRegisterPasswordFragment = new InputRegisterPasswordFragment();
        Bundle bundle2 = new Bundle();
        if (bundle != null) {
            bundle2.putAll(bundle);
        }
        bundle2.putParcelable(KEY_PHONE_REGISTER_PARAMS, phoneTokenRegisterParams);
        bundle2.putBoolean(KEY_IS_ONE_STEP_LOGIN, isOneStepLogin);
        inputRegisterPasswordFragment.setArguments(bundle2);
        return inputRegisterPasswordFragment;
    }

    /**
     * Each edit to either field clears the invalid-password prompt, so a stale error disappears as
     * soon as the user retypes. The null check matters because onCreateView attaches these
     * listeners before it looks up the prompt view.
     */
    private void addPasswordTextListener(EditTextGroupView editTextGroupView) {
        editTextGroupView.getInputTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (InputRegisterPasswordFragment.this.mPasswordInvalidPromptMsg != null) {
                    InputRegisterPasswordFragment.this.mPasswordInvalidPromptMsg.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
    }

    /**
     * SysHelper.checkPassword returns an empty or null message when the pair is acceptable, which
     * passes. Any other text is treated as the error to show. For example, a returned rule message
     * makes this method put that text in the prompt and return false.
     */
    private boolean checkPassword() {
        String inputText = this.mPasswordView.getInputText();
        String inputText2 = this.mConfirmPasswordView.getInputText();
        String checkPassword = SysHelper.checkPassword(getContext(), inputText, inputText2);
        if (TextUtils.isEmpty(checkPassword)) {
            return true;
        }
        Logger.log(TAG, "InputRegisterPasswordFragment>>set password invalid");
        this.mPasswordInvalidPromptMsg.setText(checkPassword);
        return false;
    }

    /**
     * The loading dialog is shown before the request starts, and every callback path that ends the
     * attempt dismisses it, except the non-one-step expired-token path, which leaves it to the
     * base class. The callback captures the activity and sid at submit time.
     */
    private void onRegisterByPhone(String str) {
        this.mLoginLoadingDialog.show(CommonResource.loading_register);
        PhoneTokenRegisterParams registerParams = PhoneTokenRegisterParams.copyFrom(this.mPhoneTokenRegisterParams).password(str).build();
        SNSLoginController sNSLoginController = new SNSLoginController();
        this.mRegisterPhoneUserInfoCallback = new _RegisterPhoneUserInfoCallback(getActivity(), this.mSid);
        // The returned task replaces any previous one; only the latest is cancelled on view
        // destruction.
        this.mRegisterFutureTask = sNSLoginController.registerByPhone(registerParams, this.mRegisterPhoneUserInfoCallback);
    }

    @Override
    public void onClick(View view) {
        // Clicks on other views are ignored. When validation fails, no request is sent and the
        // prompt set by checkPassword stays visible.
        if (view != this.mConfirmBtn || !checkPassword()) {
            return;
        }
        statClick(CommonResource.confirm);
        onRegisterByPhone(this.mPasswordView.getInputText());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.mPhoneTokenRegisterParams = (PhoneTokenRegisterParams) arguments.getParcelable(KEY_PHONE_REGISTER_PARAMS);
            this.mIsOneStepLogin = arguments.getBoolean(KEY_IS_ONE_STEP_LOGIN, false);
        }
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (appCompatActivity != null) {
            ActionBar supportActionBar = appCompatActivity.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(CommonResource.set_password_title);
                supportActionBar.show();
            }
        }
        // Registered against this fragment's lifecycle, so it is removed when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Both back statistics are recorded on every press, before the enabled check.
                InputRegisterPasswordFragment.this.setPwdStat("click", InputRegisterPasswordFragment.this.getString(CommonResource.back), null);
                InputRegisterPasswordFragment.this.statClick(CommonResource.back);
                // The callback disables itself before re-dispatching back. The dispatcher then
                // skips it and falls through to the next handler or the default behaviour instead
                // of looping back here.
                if (isEnabled()) {
                    setEnabled(false);
                    InputRegisterPasswordFragment.this.requireActivity().onBackPressed();
                }
            }
        });
        // Records the page view once per fragment creation.
        setPwdStat("view", getString(CommonResource.set_password_page), null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds.fragment_input_register_password, viewGroup, false);
        EditTextGroupView editTextGroupView = (EditTextGroupView) inflate.findViewById(ResourceIds.et_password);
        this.mPasswordView = editTextGroupView;
        addPasswordTextListener(editTextGroupView);
        EditTextGroupView editTextGroupView2 = (EditTextGroupView) inflate.findViewById(ResourceIds.et_confirm_password);
        this.mConfirmPasswordView = editTextGroupView2;
        addPasswordTextListener(editTextGroupView2);
        this.mPasswordInvalidPromptMsg = (TextView) inflate.findViewById(ResourceIds.password_invalid_prompt);
        Button button = (Button) inflate.findViewById(ResourceIds.btn_confirm);
        this.mConfirmBtn = button;
        button.setOnClickListener(this);
        ((TextView) inflate.findViewById(ResourceIds.password_rule)).setText(String.format(getResources().getString(CommonResource.password_rule_format), 8, 16));
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) allows interrupting a running task. Clearing the field afterwards keeps a
        // repeated destroy from touching the old task.
        CheckSnsLoginTask checkSnsLoginTask = this.mRegisterFutureTask;
        if (checkSnsLoginTask != null) {
            checkSnsLoginTask.cancel(true);
            this.mRegisterFutureTask = null;
        }
        if (this.mRegisterPhoneUserInfoCallback != null) {
            this.mRegisterPhoneUserInfoCallback = null;
        }
    }

    /**
     * Every handler except onTokenExpired first checks isActivityAlive and does nothing once the
     * activity is gone, so late results don't touch a dead UI.
     */
    private class _RegisterPhoneUserInfoCallback extends ContextSidRegisterCallback {
        public _RegisterPhoneUserInfoCallback(Context context, String str) {
            super(context, str);
        }

        @Override
        public void onRegisterFailed(String str) {
            if (!InputRegisterPasswordFragment.this.isActivityAlive()) {
                return;
            }
            InputRegisterPasswordFragment inputRegisterPasswordFragment = InputRegisterPasswordFragment.this;
            // The last stat argument marks the outcome: 0 on every failure path here, 1 on
            // success.
            inputRegisterPasswordFragment.setPwdStat("click", inputRegisterPasswordFragment.getString(CommonResource.confirm), 0);
            // The failure text is stored for later lookup before it is shown as a toast.
            LoginFailedReasonHolder.set(str);
            InputRegisterPasswordFragment.this.mLoginLoadingDialog.dismiss();
            InputRegisterPasswordFragment.this.showToast(str);
        }

        @Override
        public void onRegisterSuccess(AccountInfo accountInfo) {
            if (!InputRegisterPasswordFragment.this.isActivityAlive()) {
                return;
            }
            InputRegisterPasswordFragment inputRegisterPasswordFragment = InputRegisterPasswordFragment.this;
            inputRegisterPasswordFragment.setPwdStat("click", inputRegisterPasswordFragment.getString(CommonResource.confirm), 1);
            InputRegisterPasswordFragment.this.mLoginLoadingDialog.dismiss();
            // The pass token is stored before finishing, so it is already saved when the result is
            // delivered. The stored agreement and privacy state goes along with the result.
            LoginAndRegisterController.storePassToken(InputRegisterPasswordFragment.this.getActivity(), accountInfo);
            LoginAndRegisterController.finishWithLoginResult(InputRegisterPasswordFragment.this.getActivity(), accountInfo, InputRegisterPasswordFragment.this.mLoginAgreementAndPrivacy);
        }

        @Override
        public void onServerError(SNSLoginController.ErrorCode errorCode, PassThroughErrorInfo passThroughErrorInfo) {
            if (!InputRegisterPasswordFragment.this.isActivityAlive()) {
                return;
            }
            InputRegisterPasswordFragment inputRegisterPasswordFragment = InputRegisterPasswordFragment.this;
            inputRegisterPasswordFragment.setPwdStat("click", inputRegisterPasswordFragment.getString(CommonResource.confirm), 0);
            // Records the server's pass-through code together with a message converted from the
            // SDK error code. The base handler then takes over after the dialog is dismissed.
            LoginFailedReasonHolder.set(passThroughErrorInfo.getCode(), LoginAndRegisterController.convertErrorCodeToMessage(this.context, errorCode));
            InputRegisterPasswordFragment.this.mLoginLoadingDialog.dismiss();
            super.onServerError(errorCode, passThroughErrorInfo);
        }

        @Override
        public void onTokenExpired() {
            // One-step login has no token to refresh here, so return to phone number input
            if (InputRegisterPasswordFragment.this.mIsOneStepLogin) {
                // Reuses onRegisterFailed for the stat, stored reason, dialog dismissal and toast,
                // then navigates to phone input. That navigation runs even when onRegisterFailed
                // returned early because the activity is no longer alive.
                onRegisterFailed(this.context.getString(CommonResource.token_expired));
                InputRegisterPasswordFragment.this.mLoginUIAction.gotoFragment(BaseLoginFragment.LoginFragmentType.INPUT_PHONE_NUMBER, null, true, false);
                return;
            }
            // Outside one-step login, only the failure stat is recorded here; the remaining
            // handling is delegated to the base class.
            InputRegisterPasswordFragment inputRegisterPasswordFragment = InputRegisterPasswordFragment.this;
            inputRegisterPasswordFragment.setPwdStat("click", inputRegisterPasswordFragment.getString(CommonResource.confirm), 0);
            super.onTokenExpired();
        }
    }
}
