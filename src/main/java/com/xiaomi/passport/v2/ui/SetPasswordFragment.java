/*
 * Screen for choosing a password, with a new field and a confirm field. SysHelper.checkPassword
 * checks both entries; any error message is shown under the fields. On success the password goes
 * to the host activity, which must implement PasswordSetListener, and the soft keyboard is hidden.
 * Typing in either field clears the message shown.
 */
package com.xiaomi.passport.v2.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.passport.ui.BaseLoginFragment;
import com.xiaomi.passport.ui.internal.util.SysHelper;
import com.xiaomi.passport.widget.SetPasswordView;

import common.Logger;

public class SetPasswordFragment extends BaseLoginFragment implements View.OnClickListener {
    private SetPasswordView newPasswordView;
    private SetPasswordView confirmPasswordView;
    private TextView passwordErrorView;


    /**
     * checkPassword returns a message for invalid input and an empty one otherwise; on a message
     * it stops before the host is told. The host cast throws if the activity does not implement
     * PasswordSetListener; the verify code is passed as null.
     */
    private void submitPassword() {
        String password = newPasswordView.getPassword();
        String confirmPassword = confirmPasswordView.getPassword();
        String errorMessage = SysHelper.checkPassword(getContext(), password, confirmPassword);
        if (!TextUtils.isEmpty(errorMessage)) {
            Logger.log("SetPasswordFragment", "SetPasswordFragment>>set password invalid");
            passwordErrorView.setText(errorMessage);
            return;
        }

        ((PasswordSetListener) getActivity()).onSetPassword(password, null);
        // The keyboard is hidden through the focused view's window token, so nothing happens when
        // no view has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Only afterTextChanged acts: any edit clears the error text, so an old message does not stay
     * while the user corrects the input.
     */
    private void addTextListener(SetPasswordView view) {
        view.addTextWatcher(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordErrorView != null) {
                    passwordErrorView.setText("");
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "SetPasswordFragment";
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.set_password_ok_button) {
            submitPassword();
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.set_password, container, false);
        final Button okButton = (Button) root.findViewById(IdRes.set_password_ok_button);
        okButton.setOnClickListener(this);

        TextView hint = (TextView) root.findViewById(IdRes.password_hint);
        if (hint != null) {
            // Fills the hint string's two format placeholders with 8 and 16.
            hint.setText(String.format(getResources().getString(StringIds.password_length_hint), 8, 16));
        }

        newPasswordView = (SetPasswordView) root.findViewById(IdRes.new_password);
        addTextListener(newPasswordView);
        confirmPasswordView = (SetPasswordView) root.findViewById(IdRes.confirm_password);
        addTextListener(confirmPasswordView);
        newPasswordView.setEnableTextSave(true);
        confirmPasswordView.setEnableTextSave(true);
        passwordErrorView = (TextView) root.findViewById(IdRes.password_error);
        return root;
    }

    /**
     * Implemented by the host activity; this fragment always passes null as the verify code.
     */
    public interface PasswordSetListener {
        public void onSetPassword(String password, String verifyCode);
    }
}
