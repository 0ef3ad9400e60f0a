package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.R;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.model.BindEmailVerifyCodeBehavior;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.SystemHelper;

import account.cloud.ToastUtils;
import task.AccountInfoTask;

/**
 * The first step of binding a safe email: the user types the address, a code is sent to it, and
 * the code step follows. The identity token of the identity check goes along with the send.
 */
public class InputBindEmailFragment extends Fragment {
    private EditText emailInput;
    private AccountInfoTask<Void> sendCodeTask;

    /** {@code extras} are the hosting screen's; "come_from" tells where the user started. */
    public static InputBindEmailFragment newInstance(Bundle extras) {
        InputBindEmailFragment fragment = new InputBindEmailFragment();
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.input_bind_email, container, false);
        emailInput = root.findViewById(R.id.bind_email_input);
        root.findViewById(R.id.bind_email_submit).setOnClickListener(v -> sendCode());
        return root;
    }

    private void sendCode() {
        final String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(StringIds.email_empty_error));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError(getString(StringIds.email_invalid_error));
            return;
        }
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
        }
        final Context context = requireContext().getApplicationContext();
        final BindEmailVerifyCodeBehavior behavior = new BindEmailVerifyCodeBehavior(email);
        AccountManagerHelper helper = AccountManagerHelper.get(context);
        Account account = helper.getXiaomiAccount();
        final String identity = account == null ? null : helper.getUserData(account, "identity_auth_token");
        sendCodeTask = new AccountInfoTask<Void>(() -> {
            behavior.sendVerifyCode(context, identity, null, null);
            return null;
        }, result -> {
            sendCodeTask = null;
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            String referer = getArguments() == null ? null : getArguments().getString("come_from");
            SystemHelper.addFragment(getActivity(), InputAddressVerifyCodeFragment.newInstance(referer, behavior), false);
        }, error -> {
            sendCodeTask = null;
            if (getActivity() == null) {
                return;
            }
            if (error instanceof InvalidResponseException
                    && ((InvalidResponseException) error).getPassThroughErrorInfo() != null) {
                PassThroughErrorHandler.handle(getActivity(), ((InvalidResponseException) error).getPassThroughErrorInfo());
            } else {
                ToastUtils.showToast(StringIds.request_failed);
            }
        });
        sendCodeTask.start();
    }

    @Override
    public void onDestroyView() {
        if (sendCodeTask != null) {
            sendCodeTask.cancel(true);
            sendCodeTask = null;
        }
        super.onDestroyView();
    }
}
