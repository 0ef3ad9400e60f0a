/*
 * Finishes a security check during an SMS-code send: on success it copies the original send
 * params, adds the captcha input, captcha icon key and verify token, and sends again through the
 * owning fragment.
 */
package com.xiaomi.passport.v2.ui;

import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import security.verify.SecurityVerifyResult;
import security.verify.SimpleSecurityVerifyCallback;

class VerifySuccessCallback extends SimpleSecurityVerifyCallback {
    final SecurityVerifyCallback outer;

    VerifySuccessCallback(SecurityVerifyCallback outer) {
        this.outer = outer;
    }


    @Override
    public void onVerifySuccess(SecurityVerifyResult result) {
        // Builds a new params object from the original ticket, so the first request's params are
        // not changed.
        SendPhoneTicketParams nextTicket = SendPhoneTicketParams.copyFrom(this.outer.ticket).captcha(result.captchaInputValue, result.captchaIconKey).verifyToken(result.verifyToken).build();
        // Resending through sendRegisterTicket cancels any running send and reuses the original
        // callback, so a further check request starts the same cycle.
        this.outer.owner.sendRegisterTicket(nextTicket, this.outer.callback);
    }
}
