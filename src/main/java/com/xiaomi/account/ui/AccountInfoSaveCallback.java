/*
 * Finishes the set-password screen once the new account info has been stored: it reports success
 * both as the activity result and as the authenticator result, closes the loading dialog, and ends
 * the activity.
 */
package com.xiaomi.account.ui;

import android.app.Activity;

import com.xiaomi.passport.uicontroller.UiControllerFuture;
import com.xiaomi.passport.utils.DeviceIdHelper;

class AccountInfoSaveCallback extends UiControllerFuture.Callback {
    final SetPasswordResultHandler callback;

    AccountInfoSaveCallback(SetPasswordResultHandler callback) {
        this.callback = callback;
    }

    @Override
    protected void onAccountInfoSaved(UiControllerFuture.Result data) {
        callback.activity.setResult(Activity.RESULT_OK);
        callback.activity.setAccountAuthenticatorResult(
                DeviceIdHelper.buildResultBundle(Activity.RESULT_OK, null, null));
        callback.activity.dismissLoginLoadingDialog();
        callback.activity.finish();
    }
}
