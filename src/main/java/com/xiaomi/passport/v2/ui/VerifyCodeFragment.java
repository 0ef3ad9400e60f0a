/*
 * SMS-code step for setting a password. newInstance stores the phone and the chosen password in
 * the arguments. The host activity must implement SetPasswordCallback: it sends the ticket on
 * request and receives the stored password with the entered code. The send callback runs only when
 * the activity reports a ticket.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;

import com.xiaomi.passport.ui.AbstractVerifyCodeFragment;

public class VerifyCodeFragment extends AbstractVerifyCodeFragment {

    public static VerifyCodeFragment newInstance(String phone, String accountPwd) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putString("account_password", accountPwd);
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void doAfterGetVerifyCode(String phone, String verifyCode) {
        ((SetPasswordCallback) getActivity()).onSetPassword(getArguments().getString("account_password"), verifyCode);
    }

    @Override
    public void sendVerifyCode(final String phone, final Runnable callback) {
        ((SetPasswordCallback) getActivity()).sendSetPasswordTicket(new TicketCallback() {
            @Override
            public void run(String ticket) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }


    /**
     * Implemented by the host activity, which does the actual sending and password setting.
     */
    public interface SetPasswordCallback {
        public void onSetPassword(String password, String verifyCode);

        public void sendSetPasswordTicket(TicketCallback callback);
    }

    /**
     * Called by the activity with the ticket once it has been sent.
     */
    public interface TicketCallback {
        public void run(String ticket);
    }
}
