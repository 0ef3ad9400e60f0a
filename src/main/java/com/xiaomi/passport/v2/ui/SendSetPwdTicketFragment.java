/*
 * A verify-code screen for the set-password flow that hands both sending the code and submitting
 * the password to its host activity. newInstance stores the phone number and the new password in
 * the arguments. sendVerifyCode asks the activity to send a ticket, and doAfterGetVerifyCode reads
 * the stored password back and passes it with the ticket to onSetPassword. The host activity must
 * implement SetPasswordInterface, or both casts throw ClassCastException.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;

import com.xiaomi.passport.ui.AbstractVerifyCodeFragment;

public class SendSetPwdTicketFragment extends AbstractVerifyCodeFragment {
    private static final String TAG = "SendSetPwdTicketFragment";
    private static final String EXTRA_ACCOUNT_PASSWORD = "account_password";

    public static SendSetPwdTicketFragment newInstance(String phoneNum, String accountPwd) {
        Bundle args = new Bundle();
        // Stored under the literal key "phone", separate from the password extra.
        args.putString("phone", phoneNum);
        args.putString(EXTRA_ACCOUNT_PASSWORD, accountPwd);
        SendSetPwdTicketFragment fragment = new SendSetPwdTicketFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void doAfterGetVerifyCode(String phoneNum, String ticket) {
        // Arguments exist only when the fragment was built through newInstance; otherwise
        // getArguments returns null and the next line throws.
        Bundle argument = getArguments();
        String accountPwd = argument.getString(EXTRA_ACCOUNT_PASSWORD);

        ((SetPasswordInterface)getActivity()).onSetPassword(accountPwd, ticket);
    }

    @Override
    public void sendVerifyCode(String phoneNum, final Runnable onSentSuccessRunnable) {
        ((SetPasswordInterface)getActivity()).sendSetPasswordTicket(new OnSetTicketSuccessRunnable() {
            // The ticket given here is dropped; the callback only signals that sending succeeded.
            @Override
            public void run(String ticket) {
                // A null callback is allowed and simply skipped.
                if (onSentSuccessRunnable != null) {
                    onSentSuccessRunnable.run();
                }
            }
        });
    }

    /**
     * 定义一个接口{@code OnSetTicketSuccessRunnable}，用于处理设置密码票据发送成功后的回调操作。
     */
    public interface OnSetTicketSuccessRunnable {
        /**
         * 票据发送成功后，此方法将被调用。
         *
         * @param ticket 与设置密码操作相关联的票据信息。
         */
        void run(String ticket);
    }


    /**
     * 定义一个接口{@code SetPasswordInterface}，用于处理设置密码的回调操作。
     */
    public interface SetPasswordInterface {
        /**
         * 获取到验证码后，此方法将被调用。
         *
         * @param accountPwd 用户输入的新密码。
         * @param ticket     获取到的验证码票据。
         */
        void onSetPassword(String accountPwd, String ticket);

        /**
         *
         * @param onSetTicketSuccessRunnable 当票据发送成功时执行的回调。
         */
        void sendSetPasswordTicket(OnSetTicketSuccessRunnable onSetTicketSuccessRunnable);
    }

}
