/*
 * Bridges a sent verification ticket back into the set-password flow by opening the code-entry
 * fragment with the phone from the original request parameters and the returned notification URL.
 */
package com.xiaomi.account.ui;

import com.xiaomi.passport.v2.ui.VerifyCodeFragment;

class SendTicketCallback implements VerifyCodeFragment.TicketCallback {
    final SetPasswordResultHandler callback;

    SendTicketCallback(SetPasswordResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public void run(String notificationUrl) {
        callback.activity.switchToSendTicketFragment(callback.params.phone, notificationUrl);
    }
}
