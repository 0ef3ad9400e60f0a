/*
 * Keeps the user's answer to the CTA declaration dialog in a private preference file. onAllowed
 * stores true, turns on statistics uploading and starts a background CA token fetch. onDenied
 * stores false, and hasAgreedWithCTADeclaration reads the stored answer back.
 */
package com.xiaomi.account.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.xiaomi.account.MiStatHelper;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.ui.CtaDeclarationDialogActivity;
import com.xiaomi.accountsdk.account.PassportCATokenManager;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.utils.ExecutorUtil;

public class GlobalCTAController implements CtaDeclarationDialogActivity.CTAEventListener {
    private static final String TAG = "GlobalCTAController";
    private static final String LICENSE_PREFERENCES_NAME = "license_preferences_name";
    private static final String AGREE_ACCOUNT_LICENSE = "agree_account_license";

    /**
     * Before any answer has been saved this returns false, so agreement counts only once onAllowed
     * has stored it.
     */
    public static boolean hasAgreedWithCTADeclaration(Context context) {
        return context.getSharedPreferences(LICENSE_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(AGREE_ACCOUNT_LICENSE, false);
    }

    @Override
    public void onAsked() {
        AccountLog.i(TAG, "on CTA asked");
    }

    @Override
    public void onAllowed() {
        AccountLog.i(TAG, "on CTA allowed");
        saveCTASetting(true);
        MiStatHelper.setDataUploadingEnabled(true);
        // fetch the CA token in the background
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on ExecutorUtil's executor rather than the calling thread, so onAllowed
                // returns without waiting for the token.
                triggerGetCAToken();
                return null;
            }

            private void triggerGetCAToken() {
                try {
                    PassportCATokenManager.getInstance().getPassportCAToken();
                } catch (Exception e) {
                    AccountLog.w(TAG, e);
                }
            }
        }.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    @Override
    public void onDenied() {
        AccountLog.w(TAG, "on CTA denied");
        saveCTASetting(false);
    }

    /**
     * Writes through the application context, so it updates the same file that
     * hasAgreedWithCTADeclaration reads from any context of this app.
     */
    private static void saveCTASetting(boolean enabled) {
        SharedPreferences account_act_pref = XiaomiAccountApp.getApp().getSharedPreferences
            (LICENSE_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = account_act_pref.edit();
        editor.putBoolean(AGREE_ACCOUNT_LICENSE, enabled);
        // commit writes synchronously, so a read right after this returns the new value.
        editor.commit();
    }

}
