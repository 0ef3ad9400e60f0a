/*
 * Handles a send-ticket result that needs a security check: it keeps the owning fragment, the
 * original send params and the caller's callback, and starts the check with a session key.
 * VerifySuccessCallback later uses all three to resend.
 */
package com.xiaomi.passport.v2.ui;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.passport.AccountUrls;

import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import register.RegByEmailTask;
import security.verify.SecurityVerifyParam;

class SecurityVerifyCallback implements RegByEmailTask.RegByEmailSuccessCallback {
    final PhoneTicketRegisterFragment owner;
    final SendPhoneTicketParams ticket;
    final Runnable callback;

    SecurityVerifyCallback(PhoneTicketRegisterFragment owner, SendPhoneTicketParams verifyCodeTicket, Runnable runnable) {
        this.owner = owner;
        this.ticket = verifyCodeTicket;
        this.callback = runnable;
    }

    @Override
    public void run(String sessionKey) {
        // Sets the captcha and voice-code URLs and labels the man-machine action "register" for
        // this check.
        SecurityVerifyParam securityVerifyParam = new SecurityVerifyParam.SecurityVerifyParamBuilder()
                .setCaptchaUrls(AccountConstants.URL_CAPTCHA, AccountUrls.registerVoiceCodeUrl)
                .setManMachineAction("register")
                .build();
        // Passes itself to VerifySuccessCallback so the resend can reach the owner, the ticket and
        // the callback.
        owner.beginSecurityVerify(sessionKey, securityVerifyParam, new VerifySuccessCallback(this));
    }
}
